package austin.enum_.gen;

import austin.enum_.Enum;

/** How a deadline of a step or collaboration area is given: a date, or a duration from the entry's arrival. */
public class WorkflowDeadlineTypeEnum extends Enum {

    public static final WorkflowDeadlineTypeEnum DATE_ENUM = new WorkflowDeadlineTypeEnum(0, "DATE", "Date");
    public static final WorkflowDeadlineTypeEnum DURATION_ENUM = new WorkflowDeadlineTypeEnum(1, "DURATION", "Duration");

    /**
     * There is no dbNames array here. ALL alone is what getEnumFromDbName searches, so a new type
     * must be added to it.
     */
    private static final WorkflowDeadlineTypeEnum[] ALL = {DATE_ENUM, DURATION_ENUM};

    private WorkflowDeadlineTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static WorkflowDeadlineTypeEnum getEnumFromDbName(String db) {
        return (WorkflowDeadlineTypeEnum) fromDbName(ALL, db);
    }
}
