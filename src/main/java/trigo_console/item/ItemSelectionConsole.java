/*
 * Deletes a selection when the page is posted with doit del_sel, then lists the company's visible
 * selections. A row is shown only when the user may list the selection and may view its items,
 * either through the catalog or through the selection's members. The edit and delete links are
 * added per row, according to the privileges on the selection's object group.
 */
package trigo_console.item;

import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.SelectionTypeEnum;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.IUserData;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.web.webactions.gen.EditObjectGroupWA;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import trigo_console.common.TableConsole;
import trigo_console.interfaces.IConsole;

/**
 * The saved item selections of the company the user may list (listing a selection's items needs
 * viewing the items of its catalog or of its selection): name, catalog, type, access control
 * group and the actions edit, preview and delete, which call the page's submitSelectionsForm,
 * catPreviewForm and submitSelectionDelete. The console deletes the selection its page is posted
 * with doit del_sel.
 */
public class ItemSelectionConsole extends TableConsole implements IConsole {

    public ItemSelectionConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) throws Exception {
        super(ctx, request, out, subMenu);
        // The deletion runs in the constructor, so its message is in showMessage before the table
        // is written.
        if ("del_sel".equals(request.getParameter("doit"))) delete(Checks.checkSelectionId(request.getParameter("selection_id")));
    }

    private void delete(int selectionId) throws Exception {
        austin.gendb.GenCtgSelSelection row = austin.gendb.GenCtgSelSelectionTable.getById(ctx, selectionId);
        String msg;
        // A selection of another company is reported in the same way as one that does not exist.
        if (row == null || row.getCompanyId() != ctx.getCompanyId()) {
            msg = UtilBean.showError(ctx, "There is no selection " + selectionId + ".");
        } else if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Selection__delete, row.getObjectGroupId())) {
            msg = UtilBean.showError(ctx, "You do not have the privilege to delete the selection [" + html(row.getName()) + "].");
        } else {
            // A transaction is opened only on this branch; the error branches write nothing.
            ctx.getDBContext().useTransaction();
            ctx.getCatalogMgr().getSelection(ctx, selectionId).delete(false);
            ctx.getDBContext().commit();
            msg = UtilBean.showResult(ctx, "The selection [" + html(row.getName()) + "] was deleted.");
        }
        request.setAttribute("showMessage", msg);
    }

    protected String getFormName() {
        return "selections_console_form";
    }

    protected int getActionPage() {
        return ResourceList.PAGE_OBJ_SELECTIONS_CONSOLE;
    }

    /**
     * No parameters are needed to bring the console back.
     */
    public String getBackLinkParameters() {
        return "";
    }

    protected TableBean getTable() throws Exception {
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        TableBean tb = new TableBean(request, ctx, subMenu, "Item Selections", 5,
            new String[] {"Name", "Catalog", "Type", "Access Control Group", "Actions"}, null, "");
        // The actions column cannot be sorted; rows sort by name unless the request asks
        // otherwise.
        tb.setSortColumns(new boolean[] {true, true, true, true, false});
        tb.setDefaultSortColumn(0);
        tb.setMsgIfEmpty("There are no selections.");
        // Selections are read for the effective company id of the user data, while delete checks
        // ctx.getCompanyId().
        String[][] sels = QueryExec.getSelectionsFullInfoByCompanyHiddenOrderByName(ctx, ((IUserData) ctx.getSecurityContext()).getEffCmpId(),
            SelectionTypeEnum.VISIBLESELECTION_ENUM.db);
        for (String[] s : sels) {
            // s[8] is the selection's object group, used for every Selection check; s[9] is the id
            // checked against Catalog__view_items.
            int obg = Integer.parseInt(s[8]);
            // Either privilege lets the user view the items; listing the selection is also
            // required.
            boolean items = sec.hasAccess(ObjectActionInfo.Catalog__view_items, Integer.parseInt(s[9]))
                || sec.hasAccess(ObjectActionInfo.SelectionMembers__view_items, obg);
            if (!items || !sec.hasAccess(ObjectActionInfo.Selection__list, obg)) continue;
            // When the db name matches no type, the raw value is shown instead.
            SelectionTypeEnum type = SelectionTypeEnum.getEnumFromDbName(s[4]);
            String edit = "submitSelectionsForm(\"edit\", \"" + js(s[4]) + "\", \"" + s[3] + "\", \"" + js(s[2]) + "\", \"" + s[0] + "\", \"" + s[1] + "\")";
            // Preview is always offered; edit and delete each need their own privilege, and delete
            // asks for confirmation first.
            String actions = (sec.hasAccess(ObjectActionInfo.Selection__edit_rule, obg) ? "<a href='#' onclick='" + edit + "; return false'>edit</a> | " : "")
                + "<a href='#' onclick='catPreviewForm(" + s[3] + "); return false'>preview</a>"
                + (sec.hasAccess(ObjectActionInfo.Selection__delete, obg) ? " | <a href='#' onclick='if (confirm(\"Delete the selection "
                    + js(s[2]) + "?\")) submitSelectionDelete(" + s[3] + "); return false'>delete</a>" : "");
            tb.addRow(new String[] {"<a href='#' onclick='catPreviewForm(" + s[3] + "); return false'>" + html(s[2]) + "</a>", html(s[5]),
                type == null ? html(s[4]) : type.toString(ctx), new EditObjectGroupWA(ctx, obg).getSubmit(html(s[6])), actions});
        }
        return tb;
    }

    /**
     * No buttons and no script: the functions the links call are the page's own.
     */
    public ButtonList getButtons() {
        return new ButtonList();
    }

    public String getJS() {
        return "";
    }
}
