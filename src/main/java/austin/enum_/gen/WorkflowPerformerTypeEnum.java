package austin.enum_.gen;

import austin.enum_.Enum;

/** Who performs a workflow step (or administers a collaboration area): a user, or the users of a role. */
public class WorkflowPerformerTypeEnum extends Enum {

    public static final WorkflowPerformerTypeEnum USER_ENUM = new WorkflowPerformerTypeEnum(0, "USER", "User");
    public static final WorkflowPerformerTypeEnum ROLE_ENUM = new WorkflowPerformerTypeEnum(1, "ROLE", "Role");

    /**
     * getEnumFromDbName searches only ALL, so a type added above without an entry here cannot be
     * read back by its db name.
     */
    private static final WorkflowPerformerTypeEnum[] ALL = {USER_ENUM, ROLE_ENUM};

    private WorkflowPerformerTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static WorkflowPerformerTypeEnum getEnumFromDbName(String db) {
        return (WorkflowPerformerTypeEnum) fromDbName(ALL, db);
    }
}
