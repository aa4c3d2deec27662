/*
 * Keeps widget state across requests: the open area, the step path, the entry being edited and the
 * messages of the last post. plug takes the area and step from a page request meant for another
 * target. update handles the widget's own posts: open_step only changes navigation, and every
 * other button runs act in one transaction once the user is a performer of the step. render lists
 * the areas when none is open, or else shows the step's entries, exit buttons, checkout field and
 * edit form. editable decides which leaf nodes both the edit form and the save may change, so the
 * two agree.
 */
package trigo_workflow.view;

import austin.context.AustinContext;
import austin.enum_.gen.WorkflowStepTypeEnum;
import austin.gendb.GenWflCoaCollaborationArea;
import austin.gendb.GenWflCoaCollaborationAreaTable;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.util.StringUtils;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import trigo_content.common.Catalog;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.IItem;
import trigo_content.view.EntryNodeView;
import trigo_element.common.AttrGroup;
import trigo_element.common.AttrGroupCache;
import trigo_element.common.SpecNodeId;
import trigo_element.interfaces.IEntry;
import trigo_element.interfaces.INode;
import trigo_rendering.common.StandAloneWidget;
import trigo_workflow.common.steps.NestedWorkflowStep;
import trigo_workflow.interfaces.ICollaborationArea;
import trigo_workflow.interfaces.IWorkflow;
import trigo_workflow.interfaces.IWorkflowStep;

/**
 * The item workflow step screen (widget content/ItemWorkflowStepScreen): the collaboration areas
 * with their steps, then the entries of a step (col_area_id, step_path): check items of the source
 * catalog out into the step (by primary key), edit an entry's attributes of the step's attribute
 * collections (all of them in a step without any; each attribute with its options menu), reserve
 * and release entries, and move the chosen entries on by an exit value with a comment.
 */
public class ItemWorkflowStepScreen extends StandAloneWidget {

    /**
     * -1 means no area is open, and render then lists the areas; an open_step value of "-1"
     * returns here.
     */
    private int colAreaId = -1;
    /**
     * A slash-separated path: the last part names a step, and earlier parts name nested workflow
     * steps. At checkout, "Initial" is passed as null.
     */
    private String stepPath = "";
    /**
     * The entry whose edit form is open, or -1. It is kept across requests so save_entry knows
     * which entry it saves.
     */
    private int editId = -1;
    /**
     * Filled by one update and shown at the top of the next render.
     */
    private final List messages = new ArrayList();

    public ItemWorkflowStepScreen(AustinContext ctx, String type, String name) {
        super(ctx, type, name);
    }

    /** A page request (an EditColAreaItemsWA) opens the area and step it names. */
    public void plug(HttpServletRequest request, Writer out) throws Exception {
        // Only a request whose type parameter is not this widget's UUID and that carries
        // col_area_id resets the area and step; the widget's own posts leave them to update.
        if (!getUUID().equals(request.getParameter("type")) && request.getParameter("col_area_id") != null) {
            colAreaId = StringUtils.checkInt(request.getParameter("col_area_id"), -1);
            stepPath = StringUtils.checkString(request.getParameter("step_path"), "");
        }
        super.plug(request, out);
    }

    private ICollaborationArea area() throws Exception {
        return colAreaId == -1 ? null : ctx.getWorkflowMgr().getCollaborationAreaById(colAreaId);
    }

    protected void update(HttpServletRequest r) throws Exception {
        messages.clear();
        // open_step holds "id|path", so "7|Review/Fix" opens area 7 at step "Review/Fix", and "-1"
        // gives the area list. It also closes the edit form and skips the performer check, which
        // render makes instead.
        String open = r.getParameter("open_step");
        if (open != null) {
            int bar = open.indexOf('|');
            colAreaId = StringUtils.checkInt(bar < 0 ? open : open.substring(0, bar), -1);
            stepPath = bar < 0 ? "" : open.substring(bar + 1);
            editId = -1;
            return;
        }
        ICollaborationArea a = area();
        if (a == null) return;
        // Every action other than navigation requires the user to be a performer of the current
        // step.
        if (!a.isUserPerformer(stepPath)) {
            messages.add("You are not a performer of this step.");
            return;
        }
        // All changes of one post share a transaction. A failure rolls back and shows the
        // exception message, and the cache is cleared in either case.
        ctx.getDBContext().useTransaction(true);
        try {
            act(a, r);
            ctx.getDBContext().commit();
        } catch (Exception e) {
            ctx.getDBContext().rollback();
            messages.add("Error: " + e.getMessage());
        } finally {
            ctx.getWorkflowMgr().clearCollaborationAreaCache();
        }
    }

    private void act(ICollaborationArea a, HttpServletRequest r) throws Exception {
        int userId = ctx.getSecurityContext().getUserId();
        if (r.getParameter("checkout") != null) {
            ICatalog src = (ICatalog) a.getSrcContainer();
            // Keys are split on commas and whitespace, so "A1, A2\nA3" gives A1, A2 and A3; an
            // empty first field from a leading separator is skipped.
            for (String pk : StringUtils.checkString(r.getParameter("pks"), "").split("[,\\s]+")) {
                if (pk.length() == 0) continue;
                // The cast to Catalog matches render, which offers checkout only when the area's
                // container is a catalog.
                int id = ((Catalog) src).getItemIdByPrimaryKey(pk);
                if (id == -1) {
                    messages.add("There is no item " + pk + " in " + src.getName() + ".");
                    continue;
                }
                a.checkOut(src.getItemById(id), stepPath.equals("Initial") ? null : stepPath);
                messages.add("Item " + pk + " checked out.");
            }
        } else if (r.getParameter("exit_value") != null) {
            String[] ids = r.getParameterValues("entry_id");
            for (int i = 0; ids != null && i < ids.length; i++) {
                // Each chosen entry is moved on its own; a non-null string from moveEntry is shown
                // instead of the success text.
                String why = a.moveEntry(Integer.parseInt(ids[i]), stepPath, r.getParameter("exit_value"), r.getParameter("comment"));
                messages.add(why != null ? why : "Entry moved by " + r.getParameter("exit_value") + ".");
            }
            if (ids == null) messages.add("Choose the entries to move.");
        } else if (r.getParameter("edit_entry") != null) {
            // This only opens the form, and render shows it only if the entry is still in the
            // step.
            editId = StringUtils.checkInt(r.getParameter("edit_entry"), -1);
        } else if (r.getParameter("reserve") != null || r.getParameter("release") != null) {
            boolean reserve = r.getParameter("reserve") != null;
            int id = StringUtils.checkInt(reserve ? r.getParameter("reserve") : r.getParameter("release"), -1);
            // Reserving or releasing is refused while another user holds the entry; -1 means
            // unreserved, and a release writes -1.
            int by = a.getReservedBy(id, stepPath);
            if (by != -1 && by != userId) messages.add("The entry is reserved by another user.");
            else a.setReservedBy(id, stepPath, reserve ? userId : -1);
        } else if (r.getParameter("save_entry") != null && editId != -1) {
            IEntry e = a.getEntry(editId);
            // Only editable nodes are read. A node whose parameter is absent keeps its values, an
            // empty string clears them, and any other text becomes the single value.
            for (Object n : editable(a, e)) {
                INode node = (INode) n;
                String v = r.getParameter("node_" + node.getId());
                if (v == null) continue;
                List values = new ArrayList();
                if (v.length() > 0) values.add(v);
                e.setValues(node.getId(), values);
            }
            // After saving, the form is closed.
            a.saveEntry(e, stepPath);
            messages.add("Entry " + e.getPrimaryKey() + " saved.");
            editId = -1;
        }
    }

    private IWorkflowStep step(ICollaborationArea a) throws Exception {
        // With "Outer/Inner", Outer is looked up in the area's workflow and, if it is a nested
        // step, Inner is looked up in the nested workflow. A step in the middle that is missing or
        // not nested gives null.
        String[] parts = stepPath.split("/");
        IWorkflow w = a.getWorkflow();
        for (int i = 0; i < parts.length - 1 && w != null; i++) {
            IWorkflowStep s = w.getStep(parts[i]);
            w = s instanceof NestedWorkflowStep ? ctx.getWorkflowMgr().getWorkflowById(((NestedWorkflowStep) s).getNestedWorkflowDb()) : null;
        }
        return w == null ? null : w.getStep(parts[parts.length - 1]);
    }

    /** The nodes the step works on: those of its attribute collections, else all. */
    private List editable(ICollaborationArea a, IEntry e) throws Exception {
        // These are the spec node ids of the step's attribute collections. They stay empty when
        // the step is not found or has no collections, and then every leaf node is editable.
        Set ids = new HashSet();
        IWorkflowStep s = step(a);
        if (s != null) {
            for (Object g : s.getAttributeGroups()) {
                for (Object o : AttrGroupCache.getInstance().getSpecNodeIds(ctx, ((AttrGroup) g).getId())) {
                    ids.add(Integer.valueOf(((SpecNodeId) o).getNodeId()));
                }
            }
        }
        List nodes = new ArrayList();
        for (Object n : e.getSpec().getNodes()) {
            INode node = (INode) n;
            // Nodes with children hold no values of their own and are skipped.
            if (!node.getChildren().isEmpty()) continue;
            if (ids.isEmpty() || ids.contains(Integer.valueOf(node.getId()))) nodes.add(node);
        }
        return nodes;
    }

    private static String esc(Object s) {
        return StringUtils.escapeForHTML(s == null ? "" : s.toString());
    }

    protected void render(StringBuffer b) throws Exception {
        for (Object m : messages) b.append("<div class='result'>").append(esc(m)).append("</div>");
        ICollaborationArea a = area();
        if (a == null) {
            renderAreas(b);
            return;
        }
        int userId = ctx.getSecurityContext().getUserId();
        b.append("<h3>").append(esc(a.getName())).append(" / ").append(esc(stepPath)).append("</h3>");
        b.append("<button type=submit name=open_step value='-1'>Collaboration areas</button><p>");
        if (!a.isUserPerformer(stepPath)) {
            b.append("You are not a performer of this step.");
            return;
        }
        IWorkflowStep s = step(a);
        // The reservation column, and the limit on editing, apply only where the step reserves
        // entries.
        boolean reserve = s != null && s.getReserveEntriesFlag();
        b.append("<table border=1 cellpadding=3 cellspacing=0><tr><th></th><th>Entry</th><th>Since</th>")
            .append(reserve ? "<th>Reserved by</th>" : "").append("<th></th></tr>");
        List ids = a.getEntryIdsInStep(stepPath);
        for (Object o : ids) {
            int id = ((Integer) o).intValue();
            IEntry e = a.getEntry(id);
            int by = a.getReservedBy(id, stepPath);
            b.append("<tr><td><input type=checkbox name=entry_id value='").append(id).append("'></td><td>").append(esc(e.getPrimaryKey()))
                .append("</td><td>").append(esc(ctx.getDateContext().formatJava4HtmlDateTime(entered(a, id)))).append("</td>");
            if (reserve) {
                b.append("<td>").append(by == -1 ? "" : by == userId ? "you" : "another user").append(" <button type=submit name=")
                    .append(by == userId ? "release" : "reserve").append(" value='").append(id).append("'>")
                    .append(by == userId ? "Release" : "Reserve").append("</button></td>");
            }
            b.append("<td>");
            // Edit is offered when the step does not reserve entries or the current user holds the
            // reservation.
            if (!reserve || by == userId) b.append("<button type=submit name=edit_entry value='").append(id).append("'>Edit</button> ");
            b.append("<a target=_blank href='").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_COL_AREA_ITEM_DIFFERENCES))
                .append("?doit=view_diffs&src_catalog_id=").append(a.getSrcContainer().getId()).append("&col_area_id=").append(a.getId())
                .append("&src_item_id=").append(a.getSrcEntryId(id)).append("&col_area_item_id=").append(id)
                .append("'>Differences and history</a></td></tr>");
        }
        b.append("</table>");
        if (ids.isEmpty()) b.append("No entries in this step.<br>");
        // Exit buttons need both a resolved step and at least one entry to move.
        if (s != null && !ids.isEmpty()) {
            b.append("<p>Comment: <input type=text name=comment size=40> Move the chosen entries by: ");
            for (Object ev : s.getExitValues()) {
                b.append("<button type=submit name=exit_value value='").append(esc(ev)).append("'>").append(esc(ev)).append("</button> ");
            }
        }
        // Checkout appears when the step adds entries, or when it is the initial step and the area
        // allows adding, and only for a catalog container.
        if (s != null && (s.getAddEntriesFlag() || s.getStepType() == WorkflowStepTypeEnum.INITIAL_ENUM && a.getAddEntriesAllowedFlag())
                && a.isContainerTypeCatalog()) {
            b.append("<p>Check out the items of ").append(esc(a.getSrcContainer().getName()))
                .append(" (primary keys): <input type=text name=pks size=40> <button type=submit name=checkout value=1>Check out</button>");
        }
        // After an entry is moved away, its form is no longer shown even though editId still names
        // it.
        if (editId != -1 && ids.contains(Integer.valueOf(editId))) renderEdit(b, a);
    }

    private java.util.Date entered(ICollaborationArea a, int id) throws Exception {
        // The date is the one on the area entry row for the current step path, or null when no row
        // matches.
        for (austin.gendb.GenWflCaeCollAreaEntry e : austin.gendb.GenWflCaeCollAreaEntryTable.getByEntry(ctx, a.getId(), id)) {
            if (e.getStepPath().equals(stepPath)) return e.getEntered();
        }
        return null;
    }

    private void renderEdit(StringBuffer b, ICollaborationArea a) throws Exception {
        IEntry e = a.getEntry(editId);
        List editable = editable(a, e);
        b.append(EntryNodeView.ATTR_OPTIONS_SCRIPTS).append("<p><table border=1 cellpadding=3 cellspacing=0><tr><th colspan=2>Entry ").append(esc(e.getPrimaryKey())).append("</th></tr>");
        for (Object n : e.getSpec().getNodes()) {
            INode node = (INode) n;
            if (!node.getChildren().isEmpty()) continue;
            List v = e.getValues(node.getId());
            // Only the first value is shown and edited; saving writes back a single value in place
            // of the others.
            String value = v.isEmpty() ? "" : String.valueOf(v.get(0));
            // The options menu is given a field name only for editable nodes, and null otherwise.
            b.append("<tr><td>").append(EntryNodeView.attrOptions(ctx, e, node, editable.contains(node) ? "node_" + node.getId() : null,
                esc(node.getPath()))).append("</td><td>");
            if (editable.contains(node)) {
                b.append("<input type=text name=node_").append(node.getId()).append(" value='").append(esc(value)).append("'>");
            } else {
                b.append(esc(value));
            }
            b.append("</td></tr>");
        }
        b.append("</table><button type=submit name=save_entry value=1>Save</button>");
    }

    private void renderAreas(StringBuffer b) throws Exception {
        b.append("<table border=1 cellpadding=3 cellspacing=0><tr><th>Collaboration area</th><th>Steps (entries)</th></tr>");
        GenWflCoaCollaborationArea[] all = GenWflCoaCollaborationAreaTable.getByCompany(ctx, ctx.getCompanyId());
        for (GenWflCoaCollaborationArea r : all) {
            ICollaborationArea a = ctx.getWorkflowMgr().getCollaborationAreaById(r.getId());
            b.append("<tr><td>").append(esc(a.getName())).append("</td><td>");
            // Each step the user performs becomes a button with its entry count, posting
            // "areaId|stepName" as open_step.
            for (Iterator it = a.getWorkflow().getSteps().values().iterator(); it.hasNext(); ) {
                IWorkflowStep s = (IWorkflowStep) it.next();
                if (!a.isUserPerformer(s.getName())) continue;
                b.append("<button type=submit name=open_step value='").append(a.getId()).append('|').append(esc(s.getName())).append("'>")
                    .append(esc(s.getName())).append(" (").append(a.getEntryIdsInStep(s.getName()).size()).append(")</button> ");
            }
            b.append("</td></tr>");
        }
        if (all.length == 0) b.append("<tr><td colspan=2>No collaboration areas.</td></tr>");
        b.append("</table>");
    }
}
