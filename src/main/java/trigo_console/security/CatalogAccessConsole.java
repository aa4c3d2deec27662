/*
 * Serves one page in two modes chosen by the sub menu: catalog privileges or hierarchy privileges.
 * display first handles a posted delete for one container and role and stores its message on the
 * request, then hands over to the table console's display. getTable reads every privilege row of
 * the company for the container type and folds them into one table row per container and role,
 * with edit and delete buttons. The mode flag picks the container type, parameter names, web
 * actions and labels everywhere, so both modes share every code path.
 */
package trigo_console.security;

import austin.context.AustinContext;
import austin.enum_.gen.ContainerTypeEnum;
import austin.gendb.GenCtgCtgCatalog;
import austin.gendb.GenCtgCtgCatalogTable;
import austin.gendb.GenSecCapCtgAccessPrv;
import austin.gendb.GenSecCapCtgAccessPrvTable;
import austin.gendb.GenSecRolRole;
import austin.gendb.GenSecRolRoleTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.util.ButtonList;
import austin.util.StringUtils;
import austin.web.webactions.gen.DeleteCtgAccessPrvWA;
import austin.web.webactions.gen.DeleteCtrAccessPrvWA;
import austin.web.webactions.gen.EditCtgAccessPrvWA;
import austin.web.webactions.gen.EditCtrAccessPrvWA;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import trigo_console.common.TableConsole;
import trigo_console.interfaces.IConsole;
import trigo_content.common.CtgView;
import trigo_element.common.AttrGroup;

/**
 * The access privileges set in the catalogs of the company (on the catalog access console) or in
 * its hierarchies (on the hierarchy access console): per container and role, the attribute
 * collections the role may see (V) or edit (E), with the actions edit and delete (the page's
 * Edit/DeleteCtgAccessPrvWA or CtrAccessPrvWA; a catalog's edit only where the user may view its
 * items). The delete action posts back to the console.
 */
public class CatalogAccessConsole extends TableConsole implements IConsole {

    /**
     * True only on the hierarchy access console; any other sub menu value shows catalogs.
     */
    private final boolean hierarchies;

    public CatalogAccessConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) {
        super(ctx, request, out, subMenu);
        hierarchies = subMenu == ResourceList.PAGE_OBJ_CTR_ACCESS_CONSOLE;
    }

    protected String getFormName() {
        return "access_console_form";
    }

    protected int getActionPage() {
        // The form posts back to the same sub menu page, so a delete button's post reaches display
        // on the next request.
        return subMenu;
    }

    public String getBackLinkParameters() {
        return "";
    }

    private String type() {
        // The container type's db name keys the privilege rows in both the listing query and the
        // delete.
        return (hierarchies ? ContainerTypeEnum.CATEGORY_TREE_ENUM : ContainerTypeEnum.CATALOG_ENUM).db;
    }

    public void display() throws Exception {
        // The delete runs only when doit equals the current mode's delete DOIT value, and it runs
        // before super.display so its message is already on the request as showMessage.
        if ((hierarchies ? DeleteCtrAccessPrvWA.DOIT : DeleteCtgAccessPrvWA.DOIT).equals(request.getParameter("doit"))) {
            request.setAttribute("showMessage", delete());
        }
        super.display();
    }

    private String delete() throws Exception {
        // The privilege check comes before any parameter is read, so a user without it changes
        // nothing.
        if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_roles_access)) {
            return UtilBean.showError(ctx, "You do not have enough privileges to perform this operation.");
        }
        // Missing or non-numeric ids become -1.
        int containerId = StringUtils.checkInt(request.getParameter(hierarchies ? "category_tree_id" : "catalogid"), -1);
        int roleId = StringUtils.checkInt(request.getParameter("roleid"), -1);
        GenSecCapCtgAccessPrv[] caps = GenSecCapCtgAccessPrvTable.getByContainerRole(ctx, type(), containerId, roleId);
        // An empty result, or a first row of another company, is refused before anything is
        // deleted; only the first row's company is compared.
        if (caps.length == 0 || caps[0].getCompanyId() != ctx.getCompanyId()) return UtilBean.showError(ctx, "There are no such access privileges.");
        // The delete and its commit run in one transaction; on failure the rollback and the error
        // return come before the cache is cleared.
        ctx.getDBContext().useTransaction(true);
        try {
            GenSecCapCtgAccessPrvTable.delete(ctx, type(), containerId, roleId);
            ctx.getDBContext().commit();
        } catch (Exception e) {
            ctx.getDBContext().rollback();
            return UtilBean.showError(ctx, "Error deleting the access privileges");
        }
        // Reached only after a successful commit.
        CtgView.clearSelectionACGCache();
        return UtilBean.showResult(ctx, (hierarchies ? "Hierarchy" : "Catalog") + " Access Privileges successfully deleted");
    }

    private String containerName(int id) throws Exception {
        // A hierarchy name comes from the catalog manager; a missing catalog row falls back to its
        // id as text.
        if (hierarchies) return ctx.getCatalogMgr().getCategoryTreeNameById(id);
        GenCtgCtgCatalog row = GenCtgCtgCatalogTable.getById(ctx, id);
        return row == null ? "" + id : row.getName();
    }

    protected TableBean getTable() throws Exception {
        String what = hierarchies ? "Hierarchy" : "Catalog";
        TableBean tb = new TableBean(request, ctx, subMenu, what + " Access Privileges", 4,
            new String[] {what, "Role", "Attribute Collections", "Actions"}, null, "");
        // Only the container and role columns are sortable; the default sort is by container.
        tb.setSortColumns(new boolean[] {true, true, false, false});
        tb.setDefaultSortColumn(0);
        tb.setMsgIfEmpty("No access privileges are set in any " + what.toLowerCase() + ".");
        // LinkedHashMap keeps the order in which container and role pairs first appear, and each
        // pair becomes one table row.
        Map<String, StringBuffer> rows = new LinkedHashMap<String, StringBuffer>();
        for (GenSecCapCtgAccessPrv cap : GenSecCapCtgAccessPrvTable.getByContainerType(ctx, ctx.getCompanyId(), type())) {
            // For example, rows for catalog 12 and role 3 with collections A (V) and B (E) build
            // key "12:3" with the cell "A (V)<br>B (E)".
            StringBuffer groups = rows.computeIfAbsent(cap.getContainerId() + ":" + cap.getRoleId(), k -> new StringBuffer());
            groups.append(groups.length() > 0 ? "<br>" : "").append(html(AttrGroup.getNameById(ctx, cap.getAttrGroupId())))
                .append(" (").append(cap.getPermission()).append(')');
        }
        for (Map.Entry<String, StringBuffer> e : rows.entrySet()) {
            // The key was built from two ints above, so splitting and parsing it gives them back.
            int containerId = Integer.parseInt(e.getKey().split(":")[0]);
            int roleId = Integer.parseInt(e.getKey().split(":")[1]);
            GenSecRolRole role = GenSecRolRoleTable.getById(ctx, roleId);
            String roleName = role == null ? "" + roleId : role.getRoleName();
            GenCtgCtgCatalog catalog = hierarchies ? null : GenCtgCtgCatalogTable.getById(ctx, containerId);
            // Hierarchies always get an edit button; a catalog gets one only when its row exists
            // and the user may view items in its object group, otherwise "-".
            String edit = hierarchies ? new EditCtrAccessPrvWA(ctx, containerId, roleId, roleName).getSubmit("edit")
                : catalog != null && ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Catalog__view_items,
                    catalog.getObjectGroupId()) ? new EditCtgAccessPrvWA(ctx, containerId, roleId, roleName).getSubmit("edit") : "-";
            String delete = hierarchies ? new DeleteCtrAccessPrvWA(ctx, containerId, roleId).getSubmit("delete")
                : new DeleteCtgAccessPrvWA(ctx, containerId, roleId).getSubmit("delete");
            // The collections cell is not escaped again because it holds the <br> separators; each
            // name in it was escaped when appended.
            tb.addRow(new String[] {html(containerName(containerId)), html(roleName), e.getValue().toString(), edit + " | " + delete});
        }
        return tb;
    }

    public ButtonList getButtons() {
        return new ButtonList();
    }

    public String getJS() {
        return "";
    }
}
