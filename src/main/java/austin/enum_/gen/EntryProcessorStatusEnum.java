package austin.enum_.gen;

/** The states of a run of an entry processor: those of a run of the scheduler (running, completed, error). */
public class EntryProcessorStatusEnum {

    /**
     * These are aliases, not new constants: each is the same object as the ScheduleStatusEnum one,
     * so == comparisons across the two classes hold.
     */
    public static final ScheduleStatusEnum COMPLETED_ENUM = ScheduleStatusEnum.COMPLETED_ENUM;
    public static final ScheduleStatusEnum RUNNING_ENUM = ScheduleStatusEnum.RUNNING_ENUM;
    public static final ScheduleStatusEnum ERROR_ENUM = ScheduleStatusEnum.ERROR_ENUM;

    private EntryProcessorStatusEnum() {
    }

    public static ScheduleStatusEnum getEnumFromDbName(String db) {
        return ScheduleStatusEnum.getEnumFromDbName(db);
    }
}
