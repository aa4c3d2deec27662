/*
 * Holds a workflow definition in memory: its header fields plus a map of named steps, kept in name
 * order, whose exit values name next steps. load rebuilds one from the definition row and each
 * step's rows (performers, attribute groups, exit values), turning next-step ids into names. toDB
 * writes it back by deleting every stored step's rows and inserting them anew, turning names back
 * into ids. Setters and step edits set a modified flag that load, the new-workflow constructor and
 * toDB clear. Step renames and deletions are passed to every step's next-step links.
 * getUnionOfAllNodes gathers spec nodes from the steps' attribute groups, following nested
 * workflows.
 */
package trigo_workflow.common;

import austin.context.AustinContext;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.WorkflowDeadlineTypeEnum;
import austin.enum_.gen.WorkflowPerformerTypeEnum;
import austin.enum_.gen.WorkflowStepTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenTable;
import austin.gendb.GenWflCaeCollAreaEntryTable;
import austin.gendb.GenWflCoaCollaborationArea;
import austin.gendb.GenWflCoaCollaborationAreaTable;
import austin.gendb.GenWflPrfPerformer;
import austin.gendb.GenWflPrfPerformerTable;
import austin.gendb.GenWflWfdWorkflowDef;
import austin.gendb.GenWflWfdWorkflowDefTable;
import austin.gendb.GenWflWfsWorkflowStep;
import austin.gendb.GenWflWfsWorkflowStepTable;
import austin.gendb.GenWflWfxStepExitValue;
import austin.gendb.GenWflWfxStepExitValueTable;
import austin.gendb.GenWflWsaStepAttrGroup;
import austin.gendb.GenWflWsaStepAttrGroupTable;
import austin.util.StringUtils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import trigo_element.common.AttrGroup;
import trigo_element.common.AttrGroupCache;
import trigo_element.common.SpecLoader;
import trigo_element.common.SpecNodeId;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;
import trigo_workflow.common.steps.AbstractStep;
import trigo_workflow.common.steps.NestedWorkflowStep;
import trigo_workflow.interfaces.IWorkflow;
import trigo_workflow.interfaces.IWorkflowStep;

/** A workflow, read from and written to twfl_wfd_workflow_def and the step tables. */
public class Workflow implements IWorkflow {

    /** The characters a workflow or step name may not hold, as the text of a JavaScript string. */
    public static final String EXCLUDE_CHARS_FOR_WORKFLOW_NAME_IN_JS = StringUtils.escapeForJS("[]{}:\\/\"'#@<>,*|");

    /**
     * The order matters: row i of getDefaultSteps and the type the constructor gives that step
     * both come from index i of this array.
     */
    private static final WorkflowStepTypeEnum[] DEFAULT_TYPES = {WorkflowStepTypeEnum.INITIAL_ENUM,
        WorkflowStepTypeEnum.SUCCESS_ENUM, WorkflowStepTypeEnum.FAILURE_ENUM, WorkflowStepTypeEnum.FIXIT_ENUM};

    /** The steps every workflow has: {name, type db value}; each is named as its type. */
    public static String[][] getDefaultSteps() {
        String[][] s = new String[DEFAULT_TYPES.length][];
        // Each call builds a fresh array, so a caller may change the result without touching the
        // defaults.
        for (int i = 0; i < s.length; i++) s[i] = new String[] {DEFAULT_TYPES[i].str, DEFAULT_TYPES[i].db};
        return s;
    }

    private final AustinContext ctx;
    /**
     * -1 means the workflow has never been inserted; isNewWfl, hasCollaborationAreas and addNodes
     * test for it, and toDB mode 0 replaces it.
     */
    private int id = -1;
    private String name;
    private String desc;
    private String containerType = ContainerTypeEnum.CATALOG_ENUM.db;
    private int objectGroupId;
    private String gui;
    /**
     * Keyed by step name, so the steps iterate in name order and a name maps to one step; values
     * are IWorkflowStep instances that the code casts to AbstractStep.
     */
    private final Map steps = new TreeMap();
    /**
     * Set by setters only when a value really changes, and by step edits; cleared by the
     * constructor, load and toDB.
     */
    private boolean modified;

    /** A new workflow with the default steps. */
    public Workflow(AustinContext ctx) {
        this.ctx = ctx;
        // A new workflow starts in the caller's default object group.
        objectGroupId = ctx.getSecurityContext().getDefaultObjectGroupId();
        String[][] d = getDefaultSteps();
        for (int i = 0; i < d.length; i++) {
            // Each default step gets its type's name as both name and description, and id -1 so
            // createStep allocates a fresh id.
            addStep(d[i][0], d[i][0], DEFAULT_TYPES[i], null, null, null, null, null, null, null, false, false, false);
        }
        // addStep marked the workflow changed; clearing it keeps an untouched new workflow from
        // reporting unsaved changes.
        modified = false;
    }

    /**
     * Only load uses this; it fills every field except steps, which it adds afterwards.
     */
    private Workflow(AustinContext ctx, int id) {
        this.ctx = ctx;
        this.id = id;
    }

    /** The workflow of an id; an AustinException if there is none. */
    public static Workflow load(AustinContext ctx, int id) throws Exception {
        GenWflWfdWorkflowDef d = GenWflWfdWorkflowDefTable.getById(ctx, id);
        if (d == null) throw new AustinException("There is no workflow " + id + ".");
        Workflow w = new Workflow(ctx, id);
        w.name = d.getName();
        w.desc = d.getDesc();
        w.containerType = d.getContainerType();
        w.objectGroupId = d.getObjectGroupId();
        // Stored GUI text is kept only when the flag is 'T'; toDB writes 'F' for null or empty
        // text, so both forms load back as null.
        w.gui = d.getGuiAvailable() == 'T' ? d.getGui() : null;
        GenWflWfsWorkflowStep[] rows = GenWflWfsWorkflowStepTable.getByWorkflow(ctx, id);
        Map names = new HashMap();
        // A first pass maps every step id to its name, so exit rows can point to steps built later
        // in the loop.
        for (GenWflWfsWorkflowStep r : rows) names.put(Integer.valueOf(r.getId()), r.getName());
        for (GenWflWfsWorkflowStep r : rows) {
            AbstractList perfs = new ArrayList();
            GenWflPrfPerformer[] p = GenWflPrfPerformerTable.getByOwner(ctx, r.getId());
            for (GenWflPrfPerformer x : p) perfs.add(performer(ctx, x));
            ArrayList groups = new ArrayList();
            GenWflWsaStepAttrGroup[] g = GenWflWsaStepAttrGroupTable.getByStep(ctx, r.getId());
            for (GenWflWsaStepAttrGroup x : g) {
                AttrGroup ag = AttrGroup.getById(ctx, x.getAttrGroupId());
                // Attribute group ids that no longer resolve are dropped without error.
                if (ag != null) groups.add(ag);
            }
            Set exitValues = new LinkedHashSet();
            GenWflWfxStepExitValue[] xs = GenWflWfxStepExitValueTable.getByStep(ctx, r.getId());
            // Only rows with next step -1 declare an exit value. For exit "Done" leading to step 7
            // named "Review", toDB wrote (Done, -1) and (Done, 7): the first adds Done here, and
            // the second becomes a link to Review below.
            for (GenWflWfxStepExitValue x : xs) if (x.getNextStepId() == -1) exitValues.add(x.getExitValue());
            // Passing the stored id stops createStep from allocating a new one.
            AbstractStep s = (AbstractStep) w.createStep(r.getName(), r.getDesc(), WorkflowStepTypeEnum.getEnumFromDbName(r.getType()),
                perfs, exitValues, deadline(r.getDeadlineType(), r.getDeadlineDate(), r.getDeadlineDuration()), groups,
                r.getScriptPath(), r.getEntryEmails(), r.getDeadlineEmails(), r.isAddEntries(), r.isRecategorize(),
                r.isReserveEntries(), r.getId());
            for (GenWflWfxStepExitValue x : xs) {
                Object next = names.get(Integer.valueOf(x.getNextStepId()));
                // Next-step ids that are not steps of this workflow, including -1, find no name
                // and are skipped.
                if (next != null) s.setNextStepsForExitValue(x.getExitValue(), java.util.Collections.singleton(next), false);
            }
            // createStep takes no nested workflow id, so it is set once the step exists.
            if (s instanceof NestedWorkflowStep) ((NestedWorkflowStep) s).setNestedWorkflow(r.getNestedWorkflowId());
            w.steps.put(s.getName(), s);
        }
        // Steps go straight into the map here, but the flag is still cleared so a freshly loaded
        // workflow counts as saved.
        w.modified = false;
        return w;
    }

    static WorkflowPerformer performer(AustinContext ctx, GenWflPrfPerformer p) {
        return new WorkflowPerformer(ctx, p.getPerformerId(), p.getName(), WorkflowPerformerTypeEnum.getEnumFromDbName(p.getType()));
    }

    static WorkflowDeadline deadline(String type, java.util.Date date, long duration) {
        // A db value that maps to no deadline type ignores the stored date and duration and
        // returns a deadline from the no-argument constructor.
        WorkflowDeadlineTypeEnum t = WorkflowDeadlineTypeEnum.getEnumFromDbName(type);
        if (t == null) return new WorkflowDeadline();
        WorkflowDeadline d = new WorkflowDeadline(t);
        d.setDate(date);
        d.setDuration(duration);
        return d;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    /** The type of a workflow: the kind of container it works on. */
    public String getType() { return containerType; }
    /**
     * The flag is ORed, so once set it stays set until the next save; Objects.equals lets null
     * names compare without error.
     */
    public void setName(String name) { modified |= !java.util.Objects.equals(this.name, name); this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { modified |= !java.util.Objects.equals(this.desc, desc); this.desc = desc; }
    public String getContainerType() { return containerType; }
    public void setContainerType(String t) { modified |= !java.util.Objects.equals(containerType, t); containerType = t; }
    public int getObjectGroupId() { return objectGroupId; }
    public void setObjectGroupId(int o) { modified |= objectGroupId != o; objectGroupId = o; }
    public String getGUIString() { return gui; }
    public void setGUIString(String gui) { modified |= !java.util.Objects.equals(this.gui, gui); this.gui = gui; }
    /**
     * Stays true until toDB in mode 0 gives the workflow an id.
     */
    public boolean isNewWfl() { return id == -1; }
    public boolean doesWorkflowNeedToBeSaved() { return modified; }

    /** Marks the workflow changed (its steps were changed in place). */
    public void setModified() {
        // Needed because changes made to steps through getStep or getSteps do not set the flag
        // themselves.
        modified = true;
    }

    public Map getSteps() {
        // This is the live map: puts and removes made through it skip the modified flag and the
        // link updates of replaceStep and deleteStep.
        return steps;
    }

    public IWorkflowStep getStep(String name) {
        return name == null ? null : (IWorkflowStep) steps.get(name);
    }

    public IWorkflowStep createStep(String name, String desc, WorkflowStepTypeEnum type, AbstractList performers, Set exitValues,
                                    WorkflowDeadline deadline, ArrayList attrGroups, String scriptPath, String entryNotifications,
                                    String deadlineNotifications, boolean addEntries, boolean recategorize, boolean reserveEntries,
                                    int id) {
        // The step is built but not added to the map; addStep and load do that.
        AbstractStep s = AbstractStep.newStep(type);
        // a new step takes its id now: the page names its script functions after it
        try {
            if (id == -1) id = GenTable.nextId(ctx);
        } catch (Exception e) {
            // nextId may throw a checked exception, which this method does not declare, so it is
            // wrapped in an unchecked one.
            throw new IllegalStateException(e);
        }
        s.init(id, name, desc, type, performers, exitValues, deadline, attrGroups, scriptPath, entryNotifications,
            deadlineNotifications, addEntries, recategorize, reserveEntries);
        s.setContext(ctx);
        return s;
    }

    public IWorkflowStep addStep(String name, String desc, WorkflowStepTypeEnum type, AbstractList performers, Set exitValues,
                                 WorkflowDeadline deadline, ArrayList attrGroups, String scriptPath, String entryNotifications,
                                 String deadlineNotifications, boolean addEntries, boolean recategorize, boolean reserveEntries) {
        IWorkflowStep s = createStep(name, desc, type, performers, exitValues, deadline, attrGroups, scriptPath, entryNotifications,
            deadlineNotifications, addEntries, recategorize, reserveEntries, -1);
        // A step already under this name is replaced, and no step's next-step links are changed.
        steps.put(name, s);
        modified = true;
        return s;
    }

    public void replaceStep(IWorkflowStep oldStep, IWorkflowStep newStep) {
        steps.remove(oldStep.getName());
        // The new step is added before the loop, so its own links to the old name are renamed as
        // well.
        steps.put(newStep.getName(), newStep);
        if (!oldStep.getName().equals(newStep.getName())) {
            for (Object s : steps.values()) ((AbstractStep) s).renameNextStep(oldStep.getName(), newStep.getName());
        }
        modified = true;
    }

    public void deleteStep(String name) {
        // An unknown name is a no-op and leaves the modified flag as it was.
        if (steps.remove(name) == null) return;
        // Each remaining step's renameNextStep is called with null as the new name for links to
        // the deleted step.
        for (Object s : steps.values()) ((AbstractStep) s).renameNextStep(name, null);
        modified = true;
    }

    public boolean hasCollaborationAreas() throws Exception {
        // An unsaved workflow cannot have areas, and the short circuit skips the query.
        return id != -1 && GenWflCoaCollaborationAreaTable.getByWflId(ctx, id).length > 0;
    }

    public boolean hasCollaborationAreaEntries() throws Exception {
        if (id == -1) return false;
        GenWflCoaCollaborationArea[] areas = GenWflCoaCollaborationAreaTable.getByWflId(ctx, id);
        // Stops at the first area that holds any entry.
        for (GenWflCoaCollaborationArea a : areas) if (GenWflCaeCollAreaEntryTable.getByColArea(ctx, a.getId()).length > 0) return true;
        return false;
    }

    public String getDefaultScriptForStep() {
        return "// The script of the workflow step, run for each entry entering the step (entry: the entry,\n"
            + "// step: the step, colArea: the collaboration area).\n";
    }

    public ArrayList getUnionOfAllNodes() throws Exception {
        // Keyed by node id, so a node reached through several groups or workflows appears once, in
        // the order first seen.
        Map nodes = new LinkedHashMap();
        addNodes(nodes, new LinkedHashSet());
        return new ArrayList(nodes.values());
    }

    private void addNodes(Map nodes, Set workflowsSeen) throws Exception {
        // Guards against nested workflows that lead back to one already visited, which would
        // otherwise recurse without end.
        if (!workflowsSeen.add(Integer.valueOf(id))) return;
        for (Iterator it = steps.values().iterator(); it.hasNext(); ) {
            AbstractStep s = (AbstractStep) it.next();
            for (Object g : s.getAttributeGroups()) {
                for (Object o : AttrGroupCache.getInstance().getSpecNodeIds(ctx, ((AttrGroup) g).getId())) {
                    SpecNodeId sn = (SpecNodeId) o;
                    ISpec spec = SpecLoader.getInstance().getSpec(ctx, sn.getSpecId());
                    // Specs or nodes that cannot be found are skipped.
                    INode n = spec == null ? null : spec.getINode(sn.getNodeId());
                    if (n != null) nodes.put(Integer.valueOf(n.getId()), n);
                }
            }
            if (s instanceof NestedWorkflowStep && ((NestedWorkflowStep) s).getNestedWorkflowDb() != -1) {
                // The nested workflow is loaded from the database each time, so unsaved changes to
                // it are not seen.
                load(ctx, ((NestedWorkflowStep) s).getNestedWorkflowDb()).addNodes(nodes, workflowsSeen);
            }
        }
    }

    public void toDB(int mode) throws Exception {
        // Mode 1 deletes, mode 0 inserts under a new id, and any other value updates the existing
        // row.
        if (mode == 1) {
            // Each step's child rows and step row are removed before the definition row.
            for (GenWflWfsWorkflowStep r : GenWflWfsWorkflowStepTable.getByWorkflow(ctx, id)) deleteStepRows(r.getId());
            GenWflWfdWorkflowDefTable.delete(ctx, id);
            return;
        }
        GenWflWfdWorkflowDef d = new GenWflWfdWorkflowDef();
        // Mode 0 always allocates a new id, even for a workflow that already has one.
        if (mode == 0) id = GenTable.nextId(ctx);
        d.setId(id);
        d.setCompanyId(ctx.getCompanyId());
        d.setName(name);
        d.setDesc(desc);
        d.setContainerType(containerType);
        d.setObjectGroupId(objectGroupId);
        d.setGuiAvailable(gui == null || gui.length() == 0 ? 'F' : 'T');
        d.setGui(gui);
        if (mode == 0) GenWflWfdWorkflowDefTable.insert(ctx, d);
        else GenWflWfdWorkflowDefTable.update(ctx, d);
        Map ids = new HashMap();
        // writeStep uses this name-to-id map to store next steps, which the steps hold by name, as
        // step ids.
        for (Object o : steps.values()) {
            ids.put(((AbstractStep) o).getName(), Integer.valueOf(((AbstractStep) o).getId()));
        }
        // the steps keep their ids: their rows are written anew
        for (GenWflWfsWorkflowStep r : GenWflWfsWorkflowStepTable.getByWorkflow(ctx, id)) deleteStepRows(r.getId());
        for (Object o : steps.values()) writeStep((AbstractStep) o, ids);
        // Cleared only after every row is written; an exception before this leaves the workflow
        // marked changed.
        modified = false;
    }

    private void deleteStepRows(int stepId) throws Exception {
        // Child rows go first, then the step row itself.
        GenWflWfxStepExitValueTable.deleteByStep(ctx, stepId);
        GenWflPrfPerformerTable.deleteByOwner(ctx, stepId);
        GenWflWsaStepAttrGroupTable.deleteByStep(ctx, stepId);
        GenWflWfsWorkflowStepTable.delete(ctx, stepId);
    }

    private void writeStep(AbstractStep s, Map ids) throws Exception {
        GenWflWfsWorkflowStep r = new GenWflWfsWorkflowStep();
        r.setId(s.getId());
        r.setWorkflowId(id);
        r.setName(s.getName());
        r.setDesc(s.getDesc());
        r.setType(s.getStepType().db);
        r.setScriptPath(s.getScriptPath());
        r.setEntryEmails(s.getEntryNotifications());
        r.setDeadlineEmails(s.getDeadlineNotifications());
        r.setAddEntries(s.getAddEntriesFlag());
        r.setRecategorize(s.getRecategorizeFlag());
        r.setReserveEntries(s.getReserveEntriesFlag());
        WorkflowDeadline d = s.getDeadline();
        r.setDeadlineType(d.getType() == null ? null : d.getType().db);
        r.setDeadlineDate(d.getDate());
        r.setDeadlineDuration(d.getDuration());
        // Steps that are not nested steps store -1.
        r.setNestedWorkflowId(s instanceof NestedWorkflowStep ? ((NestedWorkflowStep) s).getNestedWorkflowDb() : -1);
        GenWflWfsWorkflowStepTable.insert(ctx, r);
        for (Object v : s.getExitValues()) {
            String ev = (String) v;
            // One -1 row per exit value records that the value exists even when it leads nowhere;
            // load reads only these rows into the exit value set.
            GenWflWfxStepExitValueTable.insert(ctx, exitRow(s.getId(), ev, -1));
            for (Object n : s.getNextStepsForExitValue(ev)) {
                Integer next = (Integer) ids.get(n);
                // A next-step name with no step in this workflow has no id and is not written.
                if (next != null) GenWflWfxStepExitValueTable.insert(ctx, exitRow(s.getId(), ev, next.intValue()));
            }
        }
        for (Object o : s.getPerformers()) {
            WorkflowPerformer p = (WorkflowPerformer) o;
            GenWflPrfPerformer row = new GenWflPrfPerformer();
            row.setOwnerId(s.getId());
            row.setType(p.getType().db);
            row.setPerformerId(p.getId());
            row.setName(p.getName());
            GenWflPrfPerformerTable.insert(ctx, row);
        }
        for (Object o : s.getAttributeGroups()) {
            GenWflWsaStepAttrGroup g = new GenWflWsaStepAttrGroup();
            g.setStepId(s.getId());
            g.setAttrGroupId(((AttrGroup) o).getId());
            GenWflWsaStepAttrGroupTable.insert(ctx, g);
        }
    }

    /**
     * A next value of -1 makes the row a declaration of the exit value rather than a link to a
     * step.
     */
    private static GenWflWfxStepExitValue exitRow(int stepId, String exitValue, int next) {
        GenWflWfxStepExitValue x = new GenWflWfxStepExitValue();
        x.setStepId(stepId);
        x.setExitValue(exitValue);
        x.setNextStepId(next);
        return x;
    }
}
