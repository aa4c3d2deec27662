/*
 * Lists the five exit values the step types bring. There is no lookup by db name and no cached
 * dbNames field here, so getDbNames calls dbNames(ALL) on every call.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The exit values the step types bring (a step may add exit values of its own, other than these). */
public class WorkflowStepExitValueEnum extends Enum {

    /**
     * SUCCESS and FAILURE are also db names of WorkflowStepTypeEnum step types, so a stored
     * "SUCCESS" alone does not tell which enum it belongs to.
     */
    public static final WorkflowStepExitValueEnum SUCCESS_ENUM = new WorkflowStepExitValueEnum(0, "SUCCESS", "Success");
    public static final WorkflowStepExitValueEnum FAILURE_ENUM = new WorkflowStepExitValueEnum(1, "FAILURE", "Failure");
    public static final WorkflowStepExitValueEnum DONE_ENUM = new WorkflowStepExitValueEnum(2, "DONE", "Done");
    public static final WorkflowStepExitValueEnum APPROVED_ENUM = new WorkflowStepExitValueEnum(3, "APPROVED", "Approved");
    public static final WorkflowStepExitValueEnum REJECTED_ENUM = new WorkflowStepExitValueEnum(4, "REJECTED", "Rejected");

    private static final WorkflowStepExitValueEnum[] ALL = {SUCCESS_ENUM, FAILURE_ENUM, DONE_ENUM, APPROVED_ENUM, REJECTED_ENUM};

    private WorkflowStepExitValueEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static String[] getDbNames() {
        return dbNames(ALL);
    }
}
