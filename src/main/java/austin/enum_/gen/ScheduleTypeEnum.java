package austin.enum_.gen;

import austin.enum_.Enum;

/**
 * When a schedule runs its job: at once, once at its start time, or every day, week or month at
 * the time (and weekday or day of month) of its start time.
 */
public class ScheduleTypeEnum extends Enum {

    /**
     * Example: a WEEKLY_ENUM schedule whose start time is a Tuesday at 09:00 runs every Tuesday at
     * 09:00. A MONTHLY_ENUM one starting on the 15th runs on each 15th.
     */
    public static final ScheduleTypeEnum IMMEDIATE_ENUM = new ScheduleTypeEnum(0, "I", "Immediate");
    public static final ScheduleTypeEnum ONCE_ENUM = new ScheduleTypeEnum(1, "O", "Once");
    public static final ScheduleTypeEnum DAILY_ENUM = new ScheduleTypeEnum(2, "D", "Daily");
    public static final ScheduleTypeEnum WEEKLY_ENUM = new ScheduleTypeEnum(3, "W", "Weekly");
    public static final ScheduleTypeEnum MONTHLY_ENUM = new ScheduleTypeEnum(4, "M", "Monthly");

    private static final ScheduleTypeEnum[] ALL = {IMMEDIATE_ENUM, ONCE_ENUM, DAILY_ENUM, WEEKLY_ENUM, MONTHLY_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private ScheduleTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static ScheduleTypeEnum getEnumFromDbName(String db) {
        return (ScheduleTypeEnum) fromDbName(ALL, db);
    }
}
