package austin.enum_.gen;

import austin.enum_.Enum;

/**
 * The state of a run of a schedule: running, completed, ended in error, or ended by the system
 * (stopped on request or when the scheduler shut down).
 */
public class ScheduleStatusEnum extends Enum {

    /**
     * The db codes are single letters. SYSTEM_ENUM ("S") stands for both a requested stop and a
     * scheduler shutdown.
     */
    public static final ScheduleStatusEnum COMPLETED_ENUM = new ScheduleStatusEnum(0, "C", "Completed");
    public static final ScheduleStatusEnum RUNNING_ENUM = new ScheduleStatusEnum(1, "R", "Running");
    public static final ScheduleStatusEnum SYSTEM_ENUM = new ScheduleStatusEnum(2, "S", "Stopped");
    public static final ScheduleStatusEnum ERROR_ENUM = new ScheduleStatusEnum(3, "E", "Error");

    /**
     * Only these four are found by getEnumFromDbName.
     */
    private static final ScheduleStatusEnum[] ALL = {COMPLETED_ENUM, RUNNING_ENUM, SYSTEM_ENUM, ERROR_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private ScheduleStatusEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static ScheduleStatusEnum getEnumFromDbName(String db) {
        return (ScheduleStatusEnum) fromDbName(ALL, db);
    }
}
