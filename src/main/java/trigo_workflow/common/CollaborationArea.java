/*
 * Keeps a collaboration area's settings row and its administrators, and moves catalog items
 * through the area's workflow. checkOut copies a source item into the area's own container and
 * enters it at a step. moveEntry removes the entry's place in one step, then leave and enter walk
 * it into the next steps, going into nested workflows through step paths joined with '/'. Reaching
 * top-level Success writes the values back to the source item, or sends the entry to Fixit when
 * they fail validation; Failure drops the copy. With delete-on-exit, the whole area is deleted
 * once its last entry leaves.
 */
package trigo_workflow.common;

import austin.context.AustinContext;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.SaveEventTypeEnum;
import austin.enum_.gen.WorkflowPerformerTypeEnum;
import austin.enum_.gen.WorkflowStepExitValueEnum;
import austin.enum_.gen.WorkflowStepTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenSecScuUser;
import austin.gendb.GenSecScuUserTable;
import austin.gendb.GenTable;
import austin.gendb.GenWflCaeCollAreaEntry;
import austin.gendb.GenWflCaeCollAreaEntryTable;
import austin.gendb.GenWflCoaCollaborationArea;
import austin.gendb.GenWflCoaCollaborationAreaTable;
import austin.gendb.GenWflPrfPerformer;
import austin.gendb.GenWflPrfPerformerTable;
import austin.util.EmailNotification;
import austin.util.StringUtils;
import austin.util.common.Attributes;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import trigo_content.common.Catalog;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.IItem;
import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.IEntry;
import trigo_element.interfaces.INode;
import trigo_workflow.common.steps.NestedWorkflowStep;
import trigo_workflow.interfaces.ICollaborationArea;
import trigo_workflow.interfaces.IWorkflow;
import trigo_workflow.interfaces.IWorkflowStep;

/**
 * A collaboration area, kept in twfl_coa_collaboration_area; its entries' places in twfl_cae. The
 * area's own container is a catalog (or hierarchy) on the source's spec, named after the area and
 * marked by its attribute COLLABORATION_AREA; an entry is checked out as a new item of it with the
 * source item's values and categories, and checked in by writing its values and categories back.
 */
public class CollaborationArea implements ICollaborationArea {

    /** The attribute of the area's container naming the area (its id). */
    public static final String CONTAINER_ATTRIBUTE = "COLLABORATION_AREA";

    /**
     * Every read and write goes through this context; its company and user also fill new rows and
     * decide who counts as a performer.
     */
    private final AustinContext ctx;
    /**
     * The area's settings row, which load and refresh replace; its id stays -1 until toDB(0)
     * assigns one.
     */
    private GenWflCoaCollaborationArea row;
    /**
     * Loaded lazily from the row's workflow id by getWorkflow and cleared by refresh.
     */
    private IWorkflow workflow;
    /**
     * Loaded lazily from the row's source container id by getSrcContainer and cleared by refresh.
     */
    private IContainer srcContainer;
    /**
     * The administrator performers. toDB writes them to the performer table with the area's id as
     * owner, and load reads them back the same way.
     */
    private final ArrayList admins = new ArrayList();

    /** A new area, not yet written. */
    public CollaborationArea(AustinContext ctx, String name, IWorkflow workflow, IContainer src) {
        this.ctx = ctx;
        row = new GenWflCoaCollaborationArea();
        // -1 marks an area not yet written: hasEntries then reports no entries without reading the
        // table, and toDB(0) replaces it with a real id.
        row.setId(-1);
        row.setCompanyId(ctx.getCompanyId());
        row.setName(name);
        row.setObjectGroupId(ctx.getSecurityContext().getDefaultObjectGroupId());
        row.setAddEntries(true);
        // -1 is the same value that setDeadline writes when it is given no deadline.
        row.setDeadlineDuration(-1);
        // These setters ignore null, which load relies on when it builds an area with nulls and
        // then swaps in the stored row.
        setWorkflow(workflow);
        setSrcContainer(src);
    }

    /** The area of an id, or null. */
    public static CollaborationArea load(AustinContext ctx, int id) throws Exception {
        GenWflCoaCollaborationArea r = GenWflCoaCollaborationAreaTable.getById(ctx, id);
        if (r == null) return null;
        // The constructor is used here only to bind ctx; the fresh row it makes is replaced by the
        // stored one on the next line.
        CollaborationArea a = new CollaborationArea(ctx, r.getName(), null, null);
        a.row = r;
        // Performers are read with the area id as owner, matching how toDB writes them.
        for (GenWflPrfPerformer p : GenWflPrfPerformerTable.getByOwner(ctx, id)) a.admins.add(Workflow.performer(ctx, p));
        return a;
    }

    /** The areas working on the entries of a container. */
    public static ICollaborationArea[] getBySrcContainer(AustinContext ctx, int containerId) throws Exception {
        GenWflCoaCollaborationArea[] rows = GenWflCoaCollaborationAreaTable.getBySrcContainer(ctx, containerId);
        ICollaborationArea[] areas = new ICollaborationArea[rows.length];
        // Each area is loaded again by its id, so each costs its own row read and performer read.
        for (int i = 0; i < rows.length; i++) areas[i] = load(ctx, rows[i].getId());
        return areas;
    }

    public int getId() { return row.getId(); }
    public String getName() { return row.getName(); }
    public void setName(String name) { row.setName(name); }
    /** The type of an area: the kind of container it works on. */
    public String getType() { return row.getContainerType(); }
    public String getDesc() { return row.getDesc(); }
    public void setDesc(String desc) { row.setDesc(desc); }
    public int getObjectGroupId() { return row.getObjectGroupId(); }
    /**
     * A negative id is ignored, and the current object group stays.
     */
    public void setObjectGroupId(int id) { if (id >= 0) row.setObjectGroupId(id); }
    public boolean getAddEntriesAllowedFlag() { return row.isAddEntries(); }
    public boolean getDeleteOnExitFlag() { return row.isDeleteOnExit(); }
    public void setDeleteOnExitFlag(boolean d) { row.setDeleteOnExit(d); }
    public AbstractList getAdminPerformers() { return admins; }
    /**
     * Any type other than the category-tree type, including a null type, counts as a catalog.
     */
    public boolean isContainerTypeCatalog() { return !ContainerTypeEnum.CATEGORY_TREE_ENUM.db.equals(row.getContainerType()); }

    public IWorkflow getWorkflow() throws Exception {
        // Loaded only when the row names a positive workflow id; otherwise this stays null, and
        // toDB then refuses to write.
        if (workflow == null && row.getWorkflowId() > 0) workflow = Workflow.load(ctx, row.getWorkflowId());
        return workflow;
    }

    public void setWorkflow(IWorkflow w) {
        if (w == null) return;
        workflow = w;
        row.setWorkflowId(w.getId());
        // The container type follows the workflow, so setting a workflow also decides whether the
        // area works on a catalog or a hierarchy.
        row.setContainerType(w.getContainerType());
    }

    public IContainer getSrcContainer() throws Exception {
        // A null lookup result is not cached, so the next call looks it up again.
        if (srcContainer == null) srcContainer = container(row.getSrcContainerId());
        return srcContainer;
    }

    public void setSrcContainer(IContainer c) {
        if (c == null) return;
        srcContainer = c;
        row.setSrcContainerId(c.getId());
    }

    public IContainer getContainer() throws Exception {
        return container(row.getContainerId());
    }

    private IContainer container(int id) throws Exception {
        // The row's container type picks the lookup, so the same id is read either as a catalog or
        // as a category tree.
        return isContainerTypeCatalog() ? (IContainer) ctx.getCatalogMgr().getCatalogById(id)
            : (IContainer) ctx.getCatalogMgr().getCategoryTreeById(id);
    }

    public void setAdminPerformers(AbstractList performers, WorkflowPerformerTypeEnum type) {
        // Only the admins of the given type are removed; admins of other types stay, and the new
        // list is appended after them.
        for (Iterator it = admins.iterator(); it.hasNext(); ) if (((WorkflowPerformer) it.next()).getType() == type) it.remove();
        if (performers != null) admins.addAll(performers);
    }

    public boolean isUserAdmin(String username) throws Exception {
        // A username that is unknown in the current company is never an admin.
        GenSecScuUser u = GenSecScuUserTable.getByUsername(ctx, ctx.getCompanyId(), username);
        if (u == null) return false;
        for (Object p : admins) if (((WorkflowPerformer) p).isPerformer(u.getUserId(), ctx.getCompanyId())) return true;
        return false;
    }

    public WorkflowDeadline getDeadline() {
        return Workflow.deadline(row.getDeadlineType(), row.getDeadlineDate(), row.getDeadlineDuration());
    }

    public void setDeadline(WorkflowDeadline d) {
        // A null deadline, or one without a type, clears the type; a null deadline also clears the
        // date and sets the duration to -1.
        row.setDeadlineType(d == null || d.getType() == null ? null : d.getType().db);
        row.setDeadlineDate(d == null ? null : d.getDate());
        row.setDeadlineDuration(d == null ? -1 : d.getDuration());
    }

    public boolean hasEntries() throws Exception {
        // An unwritten area (id -1) reports no entries without reading the table.
        return row.getId() != -1 && GenWflCaeCollAreaEntryTable.getByColArea(ctx, row.getId()).length > 0;
    }

    public void refresh() throws Exception {
        // The lazy values are cleared first, so the next getter reads them again from the reloaded
        // row's ids.
        workflow = null;
        srcContainer = null;
        CollaborationArea a = load(ctx, row.getId());
        // If the area is no longer in the table, the row and admins held in memory stay as they
        // were.
        if (a != null) {
            row = a.row;
            admins.clear();
            admins.addAll(a.admins);
        }
    }

    /**
     * Mode 1 deletes the area and everything it owns, mode 0 inserts a new area with a new
     * container, and any other value updates the area; every mode except 1 rewrites the admins.
     */
    public void toDB(int mode) throws Exception {
        if (mode == 1) {
            // The entry copies are read through the area's container, so they are deleted here
            // before the container itself is deleted below.
            for (GenWflCaeCollAreaEntry e : GenWflCaeCollAreaEntryTable.getByColArea(ctx, row.getId())) {
                IEntry copy = getEntry(e.getEntryId());
                // Only item entries are deleted one by one here; other entries are left to the
                // container delete below.
                if (copy instanceof IItem) ((IItem) copy).delete();
            }
            GenWflCaeCollAreaEntryTable.deleteByColArea(ctx, row.getId());
            GenWflPrfPerformerTable.deleteByOwner(ctx, row.getId());
            // The container is deleted by the same catalog-or-hierarchy choice that created it.
            if (isContainerTypeCatalog()) Catalog.delete(ctx, row.getContainerId());
            else trigo_content.common.CategoryTree.delete(ctx, row.getContainerId());
            GenWflCoaCollaborationAreaTable.delete(ctx, row.getId());
            return;
        }
        // Insert and update both need these two: the new container copies the source's spec, and
        // history records the workflow's name.
        if (getWorkflow() == null || getSrcContainer() == null) throw new AustinException("A collaboration area needs a workflow and a container.");
        if (mode == 0) {
            // The id is assigned before the container is made, because newContainer stores it in
            // the container's COLLABORATION_AREA attribute.
            row.setId(GenTable.nextId(ctx));
            row.setContainerId(newContainer());
            GenWflCoaCollaborationAreaTable.insert(ctx, row);
        } else {
            GenWflCoaCollaborationAreaTable.update(ctx, row);
            // An update clears the stored performers first, so the loop below writes exactly the
            // current admin list.
            GenWflPrfPerformerTable.deleteByOwner(ctx, row.getId());
        }
        // Each admin is written with its type's db value, its id and its name, under the area's id
        // as owner.
        for (Object o : admins) {
            WorkflowPerformer p = (WorkflowPerformer) o;
            GenWflPrfPerformer r = new GenWflPrfPerformer();
            r.setOwnerId(row.getId());
            r.setType(p.getType().db);
            r.setPerformerId(p.getId());
            r.setName(p.getName());
            GenWflPrfPerformerTable.insert(ctx, r);
        }
    }

    /** Writes the area's container: the source's spec (and for a catalog its hierarchies), named after the area. */
    private int newContainer() throws Exception {
        // Example: an area named Spring gets a container named "Spring (collaboration area)".
        String name = row.getName() + " (collaboration area)";
        if (isContainerTypeCatalog()) {
            ICatalog src = (ICatalog) getSrcContainer();
            ICatalog c = ctx.getCatalogMgr().newCatalog();
            ((Catalog) c).setSpec(src.getSpec());
            c.setName(name);
            c.setAttributeValue(CONTAINER_ATTRIBUTE, String.valueOf(row.getId()));
            // The new catalog shares the source's hierarchies, so copy can carry an item's
            // categories over by hierarchy id.
            for (Object t : src.getCategoryTreeList()) c.addToCategoryTreeList((ICategoryTree) t);
            // For a catalog, the container id is the value that toDB returns.
            return c.toDB(0);
        }
        ICategoryTree t = ctx.getCatalogMgr().newCategoryTree();
        t.setName(name);
        t.setSpec(getSrcContainer().getSpec());
        t.setObjectGroupId(row.getObjectGroupId());
        t.setAttributeValue(CONTAINER_ATTRIBUTE, String.valueOf(row.getId()));
        t.toDB(0, new ArrayList(), SaveEventTypeEnum.OTHER_ENUM);
        // For a hierarchy, the id is read from the object after it is written.
        return t.getId();
    }

    // entries

    private GenWflCaeCollAreaEntry[] rows() throws Exception {
        // Every place row of the area; one entry has a row for each step it is in.
        return GenWflCaeCollAreaEntryTable.getByColArea(ctx, row.getId());
    }

    private GenWflCaeCollAreaEntry place(int entryId, String stepPath) throws Exception {
        // An entry can be in several steps at once, so its place is matched on the exact step
        // path; the result is null when the entry is not in that step.
        for (GenWflCaeCollAreaEntry e : GenWflCaeCollAreaEntryTable.getByEntry(ctx, row.getId(), entryId)) {
            if (e.getStepPath().equals(stepPath)) return e;
        }
        return null;
    }

    public List getEntryIdsInStep(String stepPath) throws Exception {
        List ids = new ArrayList();
        for (GenWflCaeCollAreaEntry e : rows()) if (e.getStepPath().equals(stepPath)) ids.add(Integer.valueOf(e.getEntryId()));
        return ids;
    }

    public List getStepPathsOfEntry(int entryId) throws Exception {
        List paths = new ArrayList();
        for (GenWflCaeCollAreaEntry e : GenWflCaeCollAreaEntryTable.getByEntry(ctx, row.getId(), entryId)) paths.add(e.getStepPath());
        return paths;
    }

    public IEntry getEntry(int entryId) throws Exception {
        IContainer c = getContainer();
        // For a catalog container the id is an item id; for a hierarchy it is a category id.
        return c instanceof ICatalog ? ((ICatalog) c).getItemById(entryId) : ((ICategoryTree) c).getCategory(entryId);
    }

    public int getSrcEntryId(int entryId) throws Exception {
        GenWflCaeCollAreaEntry[] e = GenWflCaeCollAreaEntryTable.getByEntry(ctx, row.getId(), entryId);
        // enter writes the same source id into every place of an entry, so the first row serves;
        // the result is -1 when the entry has no place.
        return e.length == 0 ? -1 : e[0].getSrcEntryId();
    }

    public int getReservedBy(int entryId, String stepPath) throws Exception {
        GenWflCaeCollAreaEntry e = place(entryId, stepPath);
        return e == null ? -1 : e.getReservedBy();
    }

    public void setReservedBy(int entryId, String stepPath, int userId) throws Exception {
        GenWflCaeCollAreaEntry e = place(entryId, stepPath);
        // An entry that is not in that step is ignored without an error.
        if (e == null) return;
        e.setReservedBy(userId);
        // The update is also keyed by the step path, because the entry may have rows for other
        // steps.
        GenWflCaeCollAreaEntryTable.update(ctx, e, stepPath);
    }

    /** Copies the values (every node of the spec) and the categories of an item into another. */
    private void copy(IItem from, IItem to) throws Exception {
        // Each node's values are handed over as a new list, so the two items do not share one list
        // object.
        for (Object n : from.getSpec().getNodes()) {
            int id = ((INode) n).getId();
            to.setValues(id, new ArrayList(from.getValues(id)));
        }
        // The target first leaves every category in the source catalog's hierarchies, so
        // categories removed from one item do not survive on the other.
        for (Object t : from.getCatalog().getCategoryTreeList()) to.removeFromCategories(((ICategoryTree) t).getId());
        for (Object o : from.getCategoryIds()) {
            // Each category id is a pair: the hierarchy id first, then the category id within that
            // hierarchy.
            int[] c = (int[]) o;
            to.addToCategoryMapAndCCMCategories(ctx.getCatalogMgr().getCategoryTreeById(c[0]).getCategory(c[1]));
        }
    }

    public int checkOut(IEntry srcEntry, String stepPath) throws Exception {
        // Hierarchy areas refuse check-out, because their entries are categories, not items.
        if (!isContainerTypeCatalog()) throw new AustinException("Only the items of a catalog can be checked out.");
        // A source with a negative id skips the duplicate check; a source with an id cannot be
        // checked out again while it has a place in this area.
        if (srcEntry.getId() >= 0 && GenWflCaeCollAreaEntryTable.getBySrcEntry(ctx, row.getId(), srcEntry.getId()).length > 0) {
            throw new AustinException("The item " + srcEntry.getPrimaryKey() + " is already checked out into " + getName() + ".");
        }
        IItem copy = ((ICatalog) getContainer()).newItem();
        copy((IItem) srcEntry, copy);
        // The copy is saved before the history record and the enter call, both of which use its
        // primary key and id.
        copy.save();
        history(copy.getPrimaryKey(), "Initial", "CHECKED_OUT", null);
        // A null step starts the entry at Initial, which passes it straight on along its SUCCESS
        // exit when that exit leads anywhere.
        enter(copy.getId(), srcEntry.getId(), copy.getPrimaryKey(), stepPath == null ? "Initial" : stepPath, null);
        return copy.getId();
    }

    /** The step of a path, with the workflow it is in. */
    private Object[] resolve(String stepPath) throws Exception {
        // Example: the path Review/Check names the step Check inside the nested workflow of the
        // top-level step Review; every part except the last must be a nested-workflow step.
        String[] parts = stepPath.split("/");
        IWorkflow w = getWorkflow();
        for (int i = 0; i < parts.length - 1; i++) {
            IWorkflowStep s = w.getStep(parts[i]);
            if (!(s instanceof NestedWorkflowStep)) throw new AustinException("There is no step " + stepPath + ".");
            w = Workflow.load(ctx, ((NestedWorkflowStep) s).getNestedWorkflowDb());
        }
        IWorkflowStep step = w.getStep(parts[parts.length - 1]);
        if (step == null) throw new AustinException("There is no step " + stepPath + ".");
        // Returns a two-element array: the innermost workflow first, then the step.
        return new Object[] {w, step};
    }

    private static String parent(String stepPath) {
        // Example: the parent of Review/Check is Review, and the parent of Check is the empty
        // string, which child treats as the top level.
        int i = stepPath.lastIndexOf('/');
        return i < 0 ? "" : stepPath.substring(0, i);
    }

    private static String child(String parent, String name) {
        return parent.length() == 0 ? name : parent + "/" + name;
    }

    /** An entry comes into a step: Initial passes it on, a nested workflow takes it in, Success and Failure end it. */
    private void enter(int entryId, int srcId, String pk, String stepPath, String fixitPath) throws Exception {
        IWorkflowStep step = (IWorkflowStep) resolve(stepPath)[1];
        WorkflowStepTypeEnum type = step.getStepType();
        String up = parent(stepPath);
        // A nested step holds no entry itself; the entry goes straight into the nested workflow's
        // Initial, so Review becomes Review/Initial.
        if (type == WorkflowStepTypeEnum.NESTED_WORKFLOW_ENUM) {
            enter(entryId, srcId, pk, child(stepPath, "Initial"), null);
            return;
        }
        // Success or Failure inside a nested workflow ends that workflow: the entry leaves the
        // parent step by the matching exit value, so Review/Success leaves Review by SUCCESS.
        if ((type == WorkflowStepTypeEnum.SUCCESS_ENUM || type == WorkflowStepTypeEnum.FAILURE_ENUM) && up.length() > 0) {
            leave(entryId, srcId, pk, up, type == WorkflowStepTypeEnum.SUCCESS_ENUM ? WorkflowStepExitValueEnum.SUCCESS_ENUM.db
                : WorkflowStepExitValueEnum.FAILURE_ENUM.db, null, null);
            return;
        }
        // At the top level, Success tries a check-in; when it succeeds the entry is gone and
        // nothing more is done.
        if (type == WorkflowStepTypeEnum.SUCCESS_ENUM && checkIn(entryId, srcId, pk)) return;
        // Top-level Failure deletes the copy and every place of the entry, not only the place for
        // this step.
        if (type == WorkflowStepTypeEnum.FAILURE_ENUM) {
            IEntry copy = getEntry(entryId);
            if (copy instanceof IItem) ((IItem) copy).delete();
            GenWflCaeCollAreaEntryTable.deleteEntry(ctx, row.getId(), entryId);
            history(pk, stepPath, "DROPPED", null);
            deleteIfEmpty();
            return;
        }
        // When a check-in fails validation, the entry goes to the top-level Fixit step, with
        // Success (child of the empty parent) remembered as the step to return to.
        if (type == WorkflowStepTypeEnum.SUCCESS_ENUM) {
            stepPath = "Fixit";
            fixitPath = child(up, "Success");
        }
        GenWflCaeCollAreaEntry e = new GenWflCaeCollAreaEntry();
        e.setColAreaId(row.getId());
        e.setEntryId(entryId);
        e.setSrcEntryId(srcId);
        e.setPrimaryKey(pk);
        e.setStepPath(stepPath);
        e.setEntered(new Date());
        // -1 means that no user has reserved the entry in this step.
        e.setReservedBy(-1);
        e.setFixitPath(fixitPath);
        // The place row is written before the automatic move below, because moveEntry finds the
        // entry through this row and removes it.
        GenWflCaeCollAreaEntryTable.insert(ctx, e);
        history(pk, stepPath, "ENTERED", null);
        // Mail is sent only when the step names someone to notify on entry.
        if (!StringUtils.isEmpty(step.getEntryNotifications())) {
            EmailNotification.sendNotification(ctx, "The entry " + pk + " of the collaboration area " + getName() + " entered the step "
                + stepPath + ".", step.getEntryNotifications(), "Entry " + pk + " in step " + stepPath);
        }
        // Initial passes the entry on by itself along its SUCCESS exit, through moveEntry,
        // whenever that exit leads to at least one step.
        if (type == WorkflowStepTypeEnum.INITIAL_ENUM && !step.getNextStepsForExitValue(WorkflowStepExitValueEnum.SUCCESS_ENUM.db).isEmpty()) {
            moveEntry(entryId, stepPath, WorkflowStepExitValueEnum.SUCCESS_ENUM.db, null);
        }
    }

    /** The entry leaves a step (it is no longer in) by an exit value, into the steps it leads to. */
    private void leave(int entryId, int srcId, String pk, String stepPath, String exitValue, String comment, String fixitPath) throws Exception {
        IWorkflowStep step = (IWorkflowStep) resolve(stepPath)[1];
        Attributes a = new Attributes();
        a.addToValues("EXIT_VALUE", exitValue);
        if (!StringUtils.isEmpty(comment)) a.addToValues("COMMENT", comment);
        // EXITED is recorded before the next steps are entered, so it comes before their ENTERED
        // events in the history.
        history(pk, stepPath, "EXITED", a);
        // A Fixit step with a remembered return path sends the entry back there (Success, to retry
        // the check-in) instead of following its own exits.
        if (step.getStepType() == WorkflowStepTypeEnum.FIXIT_ENUM && fixitPath != null) {
            enter(entryId, srcId, pk, fixitPath, null);
            return;
        }
        // Next-step names are relative to the leaving step's workflow, so each one is prefixed
        // with its parent path; an exit that leads to several steps puts the entry in all of them.
        for (Object next : step.getNextStepsForExitValue(exitValue)) enter(entryId, srcId, pk, child(parent(stepPath), (String) next), null);
    }

    public String moveEntry(int entryId, String stepPath, String exitValue, String comment) throws Exception {
        GenWflCaeCollAreaEntry e = place(entryId, stepPath);
        // Problems come back as messages and success as null; every check runs before anything is
        // removed.
        if (e == null) return "The entry is not in the step " + stepPath + ".";
        IWorkflowStep step = (IWorkflowStep) resolve(stepPath)[1];
        if (!step.getExitValues().contains(exitValue)) return "The step " + stepPath + " has no exit value " + exitValue + ".";
        // A Fixit step with a return path may be left by an exit value that has no next steps,
        // because leave sends the entry to the return path instead.
        boolean fixit = step.getStepType() == WorkflowStepTypeEnum.FIXIT_ENUM && e.getFixitPath() != null;
        if (!fixit && step.getNextStepsForExitValue(exitValue).isEmpty()) {
            return "The exit value " + exitValue + " of the step " + stepPath + " leads to no step.";
        }
        if (!isUserPerformer(stepPath)) return "You are not a performer of the step " + stepPath + ".";
        // Only this step's place is removed; the entry's places in other steps stay.
        GenWflCaeCollAreaEntryTable.delete(ctx, row.getId(), entryId, stepPath);
        // The fixit path is taken from the removed row, so the return path outlives the row.
        leave(entryId, e.getSrcEntryId(), e.getPrimaryKey(), stepPath, exitValue, comment, e.getFixitPath());
        return null;
    }

    /** Writes the entry's values and categories into the source; false (nothing written) when they do not validate. */
    private boolean checkIn(int entryId, int srcId, String pk) throws Exception {
        IItem copy = (IItem) getEntry(entryId);
        ICatalog src = (ICatalog) getSrcContainer();
        // A negative source id, or a source item that no longer exists, makes the check-in create
        // a new item in the source.
        IItem target = srcId >= 0 ? src.getItemById(srcId) : null;
        if (target == null) target = src.newItem();
        copy(copy, target);
        // Validation runs after copying; when it fails, the target is not saved and the copy stays
        // in the area.
        List errors = target.validate(ctx);
        if (!errors.isEmpty()) {
            Attributes a = new Attributes();
            a.addToValues("ERRORS", errors.toString());
            history(pk, "Success", "FIXIT", a);
            return false;
        }
        // The source is saved first, then the copy is deleted and every place of the entry is
        // removed.
        target.save();
        copy.delete();
        GenWflCaeCollAreaEntryTable.deleteEntry(ctx, row.getId(), entryId);
        history(pk, "Success", "CHECKED_IN", null);
        deleteIfEmpty();
        return true;
    }

    private void deleteIfEmpty() throws Exception {
        // With delete-on-exit, the entry that leaves last takes the whole area with it (toDB mode
        // 1).
        if (row.isDeleteOnExit() && !hasEntries()) toDB(1);
    }

    public void saveEntry(IEntry entry, String stepPath) throws Exception {
        // The stored state is read before saving, so the differences compare the stored values
        // with the edited entry.
        IEntry before = getEntry(entry.getId());
        StringBuffer diffs = new StringBuffer();
        for (Object n : entry.getSpec().getNodes()) {
            INode node = (INode) n;
            String o = join(before.getValues(node.getId()));
            String v = join(entry.getValues(node.getId()));
            if (!o.equals(v)) {
                // Each changed node becomes a Node element with its path, old value and new value,
                // all HTML-escaped and wrapped together in one Event element.
                diffs.append("<Node><Path>").append(StringUtils.escapeForHTML(node.getPath())).append("</Path><OldValue>")
                    .append(StringUtils.escapeForHTML(o)).append("</OldValue><NewValue>").append(StringUtils.escapeForHTML(v))
                    .append("</NewValue></Node>");
            }
        }
        // Only items are saved by this method; other entries are compared and logged only.
        if (entry instanceof IItem) ((IItem) entry).save();
        // No MODIFIED event is recorded when no node changed.
        if (diffs.length() > 0) {
            Attributes a = new Attributes();
            a.addToValues("ENTRY_DIFFERENCES", "<Event>" + diffs + "</Event>");
            history(entry.getPrimaryKey(), stepPath, "MODIFIED", a);
        }
    }

    private static String join(List values) {
        StringBuffer b = new StringBuffer();
        // Example: the list [a, b] joins to "a, b", and a null list joins to the empty string.
        for (int i = 0; values != null && i < values.size(); i++) b.append(i > 0 ? ", " : "").append(values.get(i));
        return b.toString();
    }

    public boolean isUserPerformer(String stepPath) throws Exception {
        String user = ctx.getSecurityContext().getUsername();
        // Area admins count as performers of every step.
        if (isUserAdmin(user)) return true;
        AbstractList perfs = ((IWorkflowStep) resolve(stepPath)[1]).getPerformers();
        // A step with no performers is open to every user.
        if (perfs.isEmpty()) return true;
        int userId = ctx.getSecurityContext().getUserId();
        for (Object p : perfs) if (((WorkflowPerformer) p).isPerformer(userId, ctx.getCompanyId())) return true;
        return false;
    }

    private void history(String pk, String stepPath, String event, Attributes data) throws Exception {
        // History rows are keyed by the area's name and the top-level workflow's name, even for
        // steps inside nested workflows.
        ColAreaHistory.add(ctx, getName(), getWorkflow().getName(), pk, stepPath, event, data);
    }
}
