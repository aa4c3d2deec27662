package austin.enum_.gen;

import austin.context.AustinContext;
import austin.enum_.Enum;

/**
 * The types of workflow steps. Initial, Success, Failure and Fixit are the steps every workflow has
 * (named as their type); a nested workflow step runs another workflow.
 */
public class WorkflowStepTypeEnum extends Enum {

    public static final WorkflowStepTypeEnum GENERAL_ENUM = new WorkflowStepTypeEnum(0, "GENERAL", "General");
    public static final WorkflowStepTypeEnum MODIFY_ENUM = new WorkflowStepTypeEnum(1, "MODIFY", "Modify");
    public static final WorkflowStepTypeEnum APPROVAL_ENUM = new WorkflowStepTypeEnum(2, "APPROVAL", "Approval");
    public static final WorkflowStepTypeEnum NESTED_WORKFLOW_ENUM = new WorkflowStepTypeEnum(3, "NESTED_WORKFLOW", "Nested_Workflow");
    public static final WorkflowStepTypeEnum INITIAL_ENUM = new WorkflowStepTypeEnum(4, "INITIAL", "Initial");
    public static final WorkflowStepTypeEnum SUCCESS_ENUM = new WorkflowStepTypeEnum(5, "SUCCESS", "Success");
    public static final WorkflowStepTypeEnum FAILURE_ENUM = new WorkflowStepTypeEnum(6, "FAILURE", "Failure");
    public static final WorkflowStepTypeEnum FIXIT_ENUM = new WorkflowStepTypeEnum(7, "FIXIT", "Fixit");

    /**
     * Order matters: getDbNames and getStrValues both follow it, so index i of one names the same
     * type as index i of the other.
     */
    private static final WorkflowStepTypeEnum[] ALL = {GENERAL_ENUM, MODIFY_ENUM, APPROVAL_ENUM, NESTED_WORKFLOW_ENUM, INITIAL_ENUM,
        SUCCESS_ENUM, FAILURE_ENUM, FIXIT_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private WorkflowStepTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static WorkflowStepTypeEnum getEnumFromDbName(String db) {
        return (WorkflowStepTypeEnum) fromDbName(ALL, db);
    }

    public static String[] getDbNames() {
        // This returns a copy, so a caller changing the array leaves the shared dbNames as it is.
        return dbNames.clone();
    }

    /** The texts of the types, in the order of getDbNames. */
    public static String[] getStrValues(AustinContext ctx) {
        String[] s = new String[ALL.length];
        for (int i = 0; i < ALL.length; i++) s[i] = ALL[i].toString(ctx);
        return s;
    }

    /** The type of a text of getStrValues, or null. */
    public static WorkflowStepTypeEnum getEnumFromStrValue(AustinContext ctx, String str) {
        for (WorkflowStepTypeEnum e : ALL) {
            // Texts are compared as toString gives them for this ctx, so pass the ctx the texts
            // were made with. A null or unknown text gives null. If two types share a text, the
            // first in ALL wins.
            if (e.toString(ctx).equals(str)) return e;
        }
        return null;
    }
}
