/*
 * Lists the company's collaboration areas as a table inside the form table_bean_form, and first
 * carries out a posted delete_col_area request. Each area is shown only if the user may list
 * catalogs in its object group. For each shown area it writes a row: a radio button, edit links
 * for the area and its workflow, the source container, a table of steps with their entry counts,
 * and a diagram button. While it builds these rows, display also fills the privileges map and the
 * JavaScript buffer that the page reads afterwards through getColAreaPrivileges and
 * getExtraJavaScript, so those getters return data only after display has run. The hide flags must
 * be set before display is called.
 */
package trigo_console.collaboration_area;

import austin.context.AustinContext;
import austin.gendb.GenWflCoaCollaborationArea;
import austin.gendb.GenWflCoaCollaborationAreaTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.ObjectTypeInfo;
import austin.selectBeans.BackLink;
import austin.util.StringUtils;
import austin.web.webactions.gen.EditColAreaWA;
import austin.web.webactions.gen.EditWorkflowWA;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import trigo_console.common.AbstractConsole;
import trigo_element.interfaces.IContainer;
import trigo_workflow.interfaces.ICollaborationArea;
import trigo_workflow.interfaces.IWorkflow;
import trigo_workflow.interfaces.IWorkflowStep;

/**
 * The collaboration console: the collaboration areas the user may list, each with its workflow,
 * container and the steps (with the number of entries in each, opening them), in the form
 * table_bean_form (radio_coa_id); it deletes the area the form names (doit delete_col_area).
 * Empty steps, steps the user does not perform and empty areas may be hidden.
 */
public class CollaborationAreaConsole extends AbstractConsole {

    /**
     * These three filters are all false unless the page calls the setters before display, so by
     * default every listable area and every step is shown.
     */
    private boolean hideEmptySteps;
    private boolean hideInaccessibleSteps;
    private boolean hideEmptyAreas;
    private BackLink backLink;
    /**
     * Filled by display with one entry per area that made it into the table, keyed by the area id
     * as text, with a HashSet of the Catalog action ids granted in that area's object group.
     */
    private final Map privileges = new HashMap();
    /**
     * Starts by declaring the two lookup objects, and display appends one assignment per shown
     * area to one of them; for example, area 7 with catalog 12 as its source adds the line
     * srcCatalogs['7'] = '12';.
     */
    private final StringBuffer js = new StringBuffer("var srcCatalogs = new Object();\nvar srcCtrs = new Object();\n");

    public CollaborationAreaConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) {
        super(ctx, request, out, subMenu);
    }

    public void setHideEmptyStepsFlag(boolean b) { hideEmptySteps = b; }
    public void setHideInaccessibleStepsFlag(boolean b) { hideInaccessibleSteps = b; }
    public void setbHideEmptyCAFlag(boolean b) { hideEmptyAreas = b; }
    public void setBackLink(BackLink backLink) { this.backLink = backLink; }

    /** The hidden fields bringing the console back (the area chosen replaces @COL_AREA_ID@). */
    public String getBackLinkParameters() {
        return "<input type=hidden name=col_area_id value='@COL_AREA_ID@'>";
    }

    /** Per area id (as text), the Catalog actions (Integer) the user holds in the area's object group. */
    public Map getColAreaPrivileges() {
        return privileges;
    }

    /** The source catalog (or hierarchy) of each area, for the import and export buttons. */
    public StringBuffer getExtraJavaScript() {
        return js;
    }

    public void startTableForm() throws Exception {
        out.println("<form name=table_bean_form method=post action='" + Tools.getURL(ctx, subMenu) + "'>");
    }

    /** A form posting the console again as it is shown. */
    public void displayReloadForm() throws IOException {
        // Overrides the inherited reload form: it writes the back link's fields, or none when no
        // back link was set, and it does not call getBackLinkParameters.
        out.println("<form name=reload_form method=post action='" + Tools.getURL(ctx, subMenu) + "'>"
            + (backLink == null ? "" : backLink.getIntoForm()) + "</form>");
    }

    public void display() throws Exception {
        // The delete runs before the areas are read, so the table below already reflects it; an id
        // that cannot be parsed becomes -1.
        if ("delete_col_area".equals(request.getParameter("doit"))) delete(StringUtils.checkInt(request.getParameter("col_area_id"), -1));
        TableBean tb = new TableBean(request, ctx, subMenu, "Collaboration Areas", 6,
            new String[] {"Select", "Name", "Workflow", "Container", "Steps", "Diagram"}, null, "");
        tb.setMsgIfEmpty("No collaboration areas available.");
        tb.dontSort();
        GenWflCoaCollaborationArea[] all = GenWflCoaCollaborationAreaTable.getByCompany(ctx, ctx.getCompanyId());
        for (GenWflCoaCollaborationArea r : all) {
            // Areas without Catalog__list access are skipped completely, so they get no row, no
            // privileges entry and no script line.
            if (!ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__list, r.getObjectGroupId())) continue;
            ICollaborationArea a = ctx.getWorkflowMgr().getCollaborationAreaById(r.getId());
            // hasEntries is checked before the workflow is read, so an empty area is dropped when
            // hideEmptyAreas is set.
            if (hideEmptyAreas && !a.hasEntries()) continue;
            IWorkflow w = a.getWorkflow();
            IContainer src = a.getSrcContainer();
            StringBuffer steps = new StringBuffer("<table>");
            for (Iterator it = w.getSteps().values().iterator(); it.hasNext(); ) {
                IWorkflowStep s = (IWorkflowStep) it.next();
                // The count is taken for every step, including steps the filter below then hides.
                int n = a.getEntryIdsInStep(s.getName()).size();
                // && binds tighter than ||, so a step is skipped when it is empty and
                // hideEmptySteps is set, or when the user does not perform it and
                // hideInaccessibleSteps is set.
                if (hideEmptySteps && n == 0 || hideInaccessibleSteps && !a.isUserPerformer(s.getName())) continue;
                // The step name is JS-escaped and its double quotes become &quot;, because it sits
                // inside a JS string within a double-quoted onClick attribute; the visible link
                // text is HTML-escaped instead.
                steps.append("<tr><td><a href='#' onClick=\"submit_view_items_in_step('").append(StringUtils.escapeForJS(s.getName())
                    .replace("\"", "&quot;")).append("', ").append(a.getId()).append("); return false\">")
                    .append(StringUtils.escapeForHTML(s.getName())).append("</a></td><td>").append(n).append("</td></tr>");
            }
            steps.append("</table>");
            // totalRows is still 0 only for the first row added, so the radio button of the first
            // shown area starts checked.
            tb.addRow(new String[] {"<input type=radio name=radio_coa_id value='" + a.getId() + "'" + (totalRows == 0 ? " checked" : "") + ">",
                new EditColAreaWA(ctx, a.getId()).getSubmit(StringUtils.escapeForHTML(a.getName())),
                new EditWorkflowWA(ctx, w.getId(), w.getName()).getSubmit(StringUtils.escapeForHTML(w.getName())),
                StringUtils.escapeForHTML(src.getName()), steps.toString(),
                UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.CATALOG_IMAGE_BROWSE), "View GUI",
                    "onclick='view_ca_gui(" + a.getId() + "); return false'", true)});
            totalRows++;
            HashSet granted = new HashSet(ctx.getSecurityContext().getObjectTypeActionIdListForObjectGroup(ObjectTypeInfo.Catalog,
                a.getObjectGroupId()));
            privileges.put(String.valueOf(a.getId()), granted);
            String var = a.isContainerTypeCatalog() ? "srcCatalogs" : "srcCtrs";
            js.append(var).append("['").append(a.getId()).append("'] = '").append(src.getId()).append("';\n");
        }
        out.println(tb.displayTable());
    }

    /**
     * Prints its outcome above the table. If the id finds no area, it returns without printing
     * anything.
     */
    private void delete(int id) throws Exception {
        ICollaborationArea a = ctx.getWorkflowMgr().getCollaborationAreaById(id);
        if (a == null) return;
        String result;
        // Deletion requires Catalog__delete access in the area's own object group; if that is
        // refused, no transaction is opened.
        if (!ctx.getSecurityContext().hasAccess(ObjectActionInfo.Catalog__delete, a.getObjectGroupId())) {
            result = "This collaboration area's AccessControlGroup does not permit you to delete it.";
        } else {
            ctx.getDBContext().useTransaction(true);
            try {
                // The write runs inside the transaction. Any exception rolls it back, and the
                // message is shown instead of being thrown, so the console still draws its table.
                a.toDB(1);
                ctx.getDBContext().commit();
                result = "Collaboration area " + a.getName() + " deleted.";
            } catch (Exception e) {
                ctx.getDBContext().rollback();
                result = "Error deleting collaboration area " + a.getName() + ": " + e.getMessage();
            }
            // The cache is cleared after both a commit and a rollback, before display goes on to
            // read the areas.
            ctx.getWorkflowMgr().clearCollaborationAreaCache();
        }
        out.println(UtilBean.showResult(ctx, StringUtils.escapeForHTML(result)));
    }
}
