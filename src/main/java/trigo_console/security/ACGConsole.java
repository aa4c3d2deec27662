/*
 * Lists a company's access control groups with their object counts per type and edit and delete
 * links, and deletes one when the request carries doit delete_obg. display runs the deletion
 * before the table is built, so a removed group is already gone from the listing, and passes the
 * outcome to the page in the showMessage request attribute. The deleteObg script from getJS fills
 * the hidden doit and obg_id fields that startTableForm writes into the table form, then submits
 * it. The form name and these field names must stay in step across those methods.
 */
package trigo_console.security;

import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.gendb.GenSecObgObjectGroup;
import austin.gendb.GenSecObgObjectGroupTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.util.ButtonList;
import austin.util.Checks;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import trigo_console.common.TableConsole;
import trigo_console.interfaces.IConsole;

/**
 * The access control groups (object groups) of the company, with the objects each holds (catalogs,
 * hierarchies, documents, workflows, collaboration areas) and the actions edit (the page's
 * submitObgForm) and delete. Delete posts the table form back to the console (doit delete_obg); a
 * group still holding objects, and the company's default group, are not deleted.
 */
public class ACGConsole extends TableConsole implements IConsole {

    public ACGConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) {
        super(ctx, request, out, subMenu);
    }

    protected String getFormName() {
        return "acg_console_form";
    }

    protected int getActionPage() {
        // Returns the page number the console was created with, so the table form's actions go
        // back to the same page.
        return subMenu;
    }

    public String getBackLinkParameters() {
        return "";
    }

    public void startTableForm() throws IOException {
        super.startTableForm();
        // Both fields start empty; deleteObg fills them just before submit, and delete reads them
        // back from the request.
        out.println(hidden("doit", "") + hidden("obg_id", ""));
    }

    public void display() throws Exception {
        // Runs before the table is printed so the listing reflects the deletion; the resulting
        // HTML, error or success, is left for the page in showMessage.
        if ("delete_obg".equals(request.getParameter("doit"))) request.setAttribute("showMessage", delete());
        out.println(getJS());
        super.display();
    }

    /** Deletes the group the request names, with what roles are granted in it; the outcome as HTML. */
    private String delete() throws Exception {
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        if (!sec.hasAccess(ObjectActionInfo.Security__modify_roles_access)) {
            return UtilBean.showError(ctx, "You do not have enough privileges to perform this operation.");
        }
        int obgId = Checks.checkObjectGroupId(request.getParameter("obg_id"));
        GenSecObgObjectGroup obg = GenSecObgObjectGroupTable.getById(ctx, obgId);
        // The company check refuses an id that exists but belongs to another company, with the
        // same message as an id that does not exist.
        if (obg == null || obg.getCompanyId() != ctx.getCompanyId()) return UtilBean.showError(ctx, "There is no such Access Control Group.");
        if (obgId == sec.getDefaultObjectGroupId()) return UtilBean.showError(ctx, "The default Access Control Group cannot be deleted.");
        // A group whose object counts sum above zero is refused: 2 catalogs and 1 workflow give 3,
        // and the error names that total.
        int objects = objectCount(obgId);
        if (objects > 0) {
            return UtilBean.showError(ctx, "Access Control Group " + html(obg.getName()) + " still holds " + objects
                + " objects; map them to another group first.");
        }
        // The delete runs in its own transaction: commit on success, rollback and an error message
        // if delObjectGroup throws, so a partial delete is not kept.
        ctx.getDBContext().useTransaction(true);
        try {
            QueryExec.delObjectGroup(ctx, obgId);
            ctx.getDBContext().commit();
        } catch (Exception e) {
            ctx.getDBContext().rollback();
            return UtilBean.showError(ctx, "Problem deleting Access Control Group " + html(obg.getName()) + ".");
        }
        return UtilBean.showResult(ctx, "Access Control Group " + html(obg.getName()) + " successfully deleted.");
    }

    private int objectCount(int obgId) throws Exception {
        int n = 0;
        // Each row holds a label and a count as text, and row[1] is parsed as an int: rows
        // {catalogs, 2} and {workflows, 1} give 3. A count that is not a number throws
        // NumberFormatException.
        for (String[] row : QueryExec.getObjectsOfObjectGroup(ctx, obgId)) n += Integer.parseInt(row[1]);
        return n;
    }

    protected TableBean getTable() throws Exception {
        // The privilege that delete checks also decides whether delete links are shown; the
        // default group never gets one, matching the refusal in delete.
        boolean modify = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_roles_access);
        int defaultObg = ((ISecurityAccessHandler) ctx.getSecurityContext()).getDefaultObjectGroupId();
        TableBean tb = new TableBean(request, ctx, subMenu, "Access Control Groups", 4,
            new String[] {"Name", "Description", "Objects", "Actions"}, null, "");
        tb.setSortColumns(new boolean[] {true, true, false, false});
        tb.setDefaultSortColumn(0);
        tb.setMsgIfEmpty("There are no access control groups.");
        for (GenSecObgObjectGroup g : GenSecObgObjectGroupTable.getAll(ctx, ctx.getCompanyId())) {
            StringBuffer objects = new StringBuffer();
            for (String[] row : QueryExec.getObjectsOfObjectGroup(ctx, g.getId())) {
                // Zero counts are left out, so rows {catalogs, 2}, {hierarchies, 0}, {workflows,
                // 1} show "2 catalogs, 1 workflows", and a group holding nothing shows an empty
                // cell.
                if (!"0".equals(row[1])) objects.append(objects.length() > 0 ? ", " : "").append(row[1]).append(' ').append(row[0]);
            }
            String edit = "<a href='#' onclick='submitObgForm(\"edit_obg\", \"" + g.getId() + "\"); return false'>";
            // js escapes the name for the confirm text inside the single-quoted onclick, while
            // html escapes it for the name cell.
            String actions = edit + "edit</a>" + (modify && g.getId() != defaultObg
                ? " | <a href='#' onclick='deleteObg(\"" + g.getId() + "\", \"" + js(g.getName()) + "\"); return false'>delete</a>" : "");
            tb.addRow(new String[] {edit + html(g.getName()) + "</a>", html(g.getDescription()), objects.toString(), actions});
        }
        return tb;
    }

    public ButtonList getButtons() {
        return new ButtonList();
    }

    public String getJS() {
        return "<script language=\"JavaScript\">\nfunction deleteObg(id, name) {\n"
            + "  if (!confirm('Delete the Access Control Group ' + name + '?')) return;\n"
            + "  var f = document." + getFormName() + "; f.doit.value = 'delete_obg'; f.obg_id.value = id; f.submit();\n}\n</script>";
    }
}
