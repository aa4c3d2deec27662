/*
 * Holds the state of one workflow step, plus a static table of what each step type allows. Every
 * static getter builds a fresh map keyed by the type's db value from the TYPES rows. On an
 * instance, init fills the fields, and exitValues maps each exit value to a LinkedHashSet of next
 * step names. The getters hand out copies of those sets, so changes go through addExitValue,
 * setNextStepsForExitValue and renameNextStep. setContext must come before renameScript for the
 * script document to be moved; without it only the stored path changes.
 */
package trigo_workflow.common.steps;

import austin.context.AustinContext;
import austin.enum_.gen.WorkflowStepExitValueEnum;
import austin.enum_.gen.WorkflowStepTypeEnum;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import trigo_workflow.common.WorkflowDeadline;
import trigo_workflow.interfaces.IWorkflowStep;

/**
 * A step of a workflow, and what each step type allows (the static maps, by type db value): its
 * default exit values, whether it can have performers, attributes, a deadline, new exit values...
 */
public abstract class AbstractStep implements IWorkflowStep {

    /**
     * Short aliases for the exit value db strings reused in the TYPES rows.
     */
    private static final String D = WorkflowStepExitValueEnum.DONE_ENUM.db;
    private static final String S = WorkflowStepExitValueEnum.SUCCESS_ENUM.db;
    private static final String F = WorkflowStepExitValueEnum.FAILURE_ENUM.db;

    /**
     * Per type: default exit values, then the flags can have nodes, can add entries, can
     * recategorize, can reserve entries, reserve required, can have performers, can add new exit
     * values, must have a node, can have a deadline, can delete default exit values.
     */
    private static final Object[][] TYPES = {
        {WorkflowStepTypeEnum.GENERAL_ENUM, new String[] {D}, "TTTTFTTFTT"},
        {WorkflowStepTypeEnum.MODIFY_ENUM, new String[] {D}, "TTTTFTTTTF"},
        {WorkflowStepTypeEnum.APPROVAL_ENUM, new String[] {WorkflowStepExitValueEnum.APPROVED_ENUM.db,
            WorkflowStepExitValueEnum.REJECTED_ENUM.db}, "TFFTFTFFTF"},
        {WorkflowStepTypeEnum.NESTED_WORKFLOW_ENUM, new String[] {S, F}, "FFFFFFFFFF"},
        {WorkflowStepTypeEnum.INITIAL_ENUM, new String[] {S}, "FFFFFFFFFF"},
        {WorkflowStepTypeEnum.SUCCESS_ENUM, new String[0], "FFFFFFFFFF"},
        {WorkflowStepTypeEnum.FAILURE_ENUM, new String[0], "FFFFFFFFFF"},
        {WorkflowStepTypeEnum.FIXIT_ENUM, new String[] {D}, "FFFFFFFFFF"},
    };

    /**
     * Reads the i-th character of each type's flag string. For example, flags(7) gives MODIFY true
     * ("TTTTFTTTTF".charAt(7) is 'T') and GENERAL false ("TTTTFTTFTT".charAt(7) is 'F').
     */
    private static Map flags(int i) {
        Map m = new HashMap();
        for (Object[] t : TYPES) m.put(((WorkflowStepTypeEnum) t[0]).db, Boolean.valueOf(((String) t[2]).charAt(i) == 'T'));
        return m;
    }

    /** The default exit values of each type: a new map each time (the pages add to it). */
    public static Map getStepDefaultExitValues() {
        HashMap m = new HashMap();
        // Each array is cloned, so a caller that changes the returned arrays cannot alter the
        // defaults in TYPES.
        for (Object[] t : TYPES) m.put(((WorkflowStepTypeEnum) t[0]).db, ((String[]) t[1]).clone());
        return m;
    }

    /**
     * Each index matches the flag order in the TYPES comment, and each call builds a new map.
     */
    public static Map getStepCanHaveNodes() { return flags(0); }
    public static Map getStepCanAddEntries() { return flags(1); }
    public static Map getStepCanRecategorize() { return flags(2); }
    public static Map getStepCanReserveEntries() { return flags(3); }
    public static Map getStepReserveEntriesRequired() { return flags(4); }
    public static Map getStepCanHavePerformers() { return flags(5); }
    public static Map getStepCanAddNewExitValues() { return flags(6); }
    public static Map getStepShouldHaveAtleastOneNode() { return flags(7); }
    public static Map getStepCanHaveDeadline() { return flags(8); }
    public static Map getStepCanDeleteDefaultExitValues() { return flags(9); }

    /** The icon and name of each type. */
    public static Map getStepImageStrings(AustinContext ctx) {
        HashMap m = new HashMap();
        for (Object[] t : TYPES) {
            WorkflowStepTypeEnum type = (WorkflowStepTypeEnum) t[0];
            // The icon's CSS class is wfl_step_ plus the lowercased type db value; the label comes
            // from type.toString(ctx).
            m.put(type.db, "<img src='/locales/en_US/images/blank.gif' width=12 height=12 class='wfl_step_" + type.db.toLowerCase()
                + "' align=absmiddle> " + type.toString(ctx));
        }
        return m;
    }

    /** A step of a type. */
    public static AbstractStep newStep(WorkflowStepTypeEnum type) {
        // Only the nested workflow type gets a NestedWorkflowStep; every other type, including a
        // null type, gets a plain Step.
        return type == WorkflowStepTypeEnum.NESTED_WORKFLOW_ENUM ? new NestedWorkflowStep() : new Step();
    }

    /**
     * Transient, so it is left out of default serialization; while it is null, renameScript only
     * records the new path.
     */
    private transient AustinContext ctx;
    /**
     * Stays -1 until init sets it.
     */
    private int id = -1;
    private String name;
    private String desc;
    private WorkflowStepTypeEnum type;
    private ArrayList performers = new ArrayList();
    /**
     * Exit value to a LinkedHashSet of next step names; the linked map keeps the exit values in
     * the order they were added.
     */
    private final Map exitValues = new LinkedHashMap();
    /**
     * Never null: it starts as the no-deadline object, and setDeadline and init keep it non-null.
     */
    private WorkflowDeadline deadline = new WorkflowDeadline();
    private ArrayList attrGroups = new ArrayList();
    private String scriptPath;
    private String entryNotifications;
    private String deadlineNotifications;
    private boolean addEntries;
    private boolean recategorize;
    private boolean reserveEntries;

    /** Sets what the step is (exitValues null: the type's default exit values). */
    public void init(int id, String name, String desc, WorkflowStepTypeEnum type, AbstractList performers, Set exitValues,
                     WorkflowDeadline deadline, ArrayList attrGroups, String scriptPath, String entryNotifications,
                     String deadlineNotifications, boolean addEntries, boolean recategorize, boolean reserveEntries) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.type = type;
        // Copied, so later changes to the caller's list do not reach the step.
        this.performers = performers == null ? new ArrayList() : new ArrayList(performers);
        // With no exit values given, the type's defaults are used; an APPROVAL step gets APPROVED,
        // then REJECTED.
        if (exitValues == null) exitValues = new LinkedHashSet(java.util.Arrays.asList((String[]) getStepDefaultExitValues().get(type.db)));
        // addExitValue skips values already present, so a repeated init keeps their next steps.
        for (Object v : exitValues) addExitValue((String) v);
        // A null deadline keeps the current one.
        if (deadline != null) this.deadline = deadline;
        this.attrGroups = attrGroups == null ? new ArrayList() : new ArrayList(attrGroups);
        this.scriptPath = scriptPath;
        this.entryNotifications = entryNotifications;
        this.deadlineNotifications = deadlineNotifications;
        this.addEntries = addEntries;
        this.recategorize = recategorize;
        this.reserveEntries = reserveEntries;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getDesc() { return desc; }
    public WorkflowStepTypeEnum getStepType() { return type; }
    public AbstractList getPerformers() { return performers; }
    public ArrayList getAttributeGroups() { return attrGroups; }
    public WorkflowDeadline getDeadline() { return deadline; }
    public void setDeadline(WorkflowDeadline deadline) { this.deadline = deadline == null ? new WorkflowDeadline() : deadline; }
    public String getEntryNotifications() { return entryNotifications; }
    public String getDeadlineNotifications() { return deadlineNotifications; }
    public boolean getAddEntriesFlag() { return addEntries; }
    public boolean getRecategorizeFlag() { return recategorize; }
    public boolean getReserveEntriesFlag() { return reserveEntries; }
    public String getScriptPath() { return scriptPath; }

    public Set getExitValues() {
        // A copy; adding to it does not create an exit value.
        return new LinkedHashSet(exitValues.keySet());
    }

    public void addExitValue(String exitValue) {
        // A duplicate is ignored, so its next steps survive.
        if (!exitValues.containsKey(exitValue)) exitValues.put(exitValue, new LinkedHashSet());
    }

    public Set getNextStepsForExitValue(String exitValue) {
        Set s = (Set) exitValues.get(exitValue);
        // An unknown exit value gives an empty set. A copy is returned, so edits must go through
        // setNextStepsForExitValue.
        return s == null ? new LinkedHashSet() : new LinkedHashSet(s);
    }

    public void setNextStepsForExitValue(String exitValue, Set nextSteps, boolean replace) {
        // An exit value that was never added is silently ignored, so addExitValue must come first.
        if (!exitValues.containsKey(exitValue)) return;
        Set s = (Set) exitValues.get(exitValue);
        // With replace true, the set is cleared first, so null nextSteps leaves it empty; with
        // replace false, the new names are merged in.
        if (replace) s.clear();
        if (nextSteps != null) s.addAll(nextSteps);
    }

    /** Makes the next steps leading to a step name lead to another (null: to none). */
    public void renameNextStep(String oldName, String newName) {
        for (Object o : exitValues.values()) {
            Set s = (Set) o;
            // remove is true only where oldName was present, so only those sets get newName. For
            // example, {Review, Approve} renamed from Review to Check becomes {Approve, Check},
            // because the linked set appends at the end.
            if (s.remove(oldName) && newName != null) s.add(newName);
        }
    }

    /** The session the step is edited in (to move its script). */
    public void setContext(AustinContext ctx) {
        this.ctx = ctx;
    }

    public void renameScript(String path) throws Exception {
        // Moves the document only when a path exists, a context is set and the path differs: the
        // content is copied to the new path, then the old document is deleted.
        if (scriptPath != null && ctx != null && !scriptPath.equals(path)) {
            trigo_docstore.interfaces.IDoc doc = ctx.getDocStoreMgr().get(scriptPath, false);
            if (doc != null) {
                ctx.getDocStoreMgr().create(path, false).setContent(doc.getContent());
                ctx.getDocStoreMgr().delete(scriptPath, false);
            }
        }
        // Recorded in every case, even when no document was found or moved.
        this.scriptPath = path;
    }
}
