package trigo_scheduler.common;

import austin.context.AustinContext;
import austin.enum_.gen.ScheduleStatusEnum;
import austin.gendb.GenSchSccCompletedschedules;
import austin.gendb.GenSchSccCompletedschedulesTable;

import java.util.Date;

/** A finished run of a schedule, as the status pages show it. */
public class ScheduleStatus extends GenSchSccCompletedschedules {

    public static final ScheduleStatus[] EMPTY_ARRAY = new ScheduleStatus[0];

    public ScheduleStatusEnum getStatusEnum() {
        return ScheduleStatusEnum.getEnumFromDbName(getStatus());
    }

    static ScheduleStatus of(GenSchSccCompletedschedules row) {
        // A null row gives null, so a lookup by index can return null.
        return row == null ? null : GenSchSccCompletedschedulesTable.inst().copy(row, new ScheduleStatus());
    }

    static ScheduleStatus[] of(GenSchSccCompletedschedules[] rows) {
        ScheduleStatus[] s = new ScheduleStatus[rows.length];
        for (int i = 0; i < rows.length; i++) s[i] = of(rows[i]);
        return s;
    }

    /** The run of a schedule with that index, or null. */
    public static ScheduleStatus getByIdIndex(AustinContext ctx, int scheduleId, int index) throws Exception {
        // The run is checked against the schedule, so an index that belongs to another schedule's
        // run gives null.
        ScheduleStatus s = of(GenSchSccCompletedschedulesTable.getByIndex(ctx, index));
        return s != null && s.getScheduleId() == scheduleId ? s : null;
    }

    /** The latest run of a schedule, or null. */
    public static ScheduleStatus getLastRunByScheduleId(AustinContext ctx, int scheduleId) throws Exception {
        GenSchSccCompletedschedules[] runs = GenSchSccCompletedschedulesTable.getByScheduleId(ctx, scheduleId);
        // runs[0] is the latest run, relying on the table's order.
        return runs.length == 0 ? null : of(runs[0]);
    }

    /** The latest run of any schedule of a job, or null. */
    public static ScheduleStatus getLastRunByJobId(AustinContext ctx, int jobId) throws Exception {
        GenSchSccCompletedschedules[] runs = GenSchSccCompletedschedulesTable.getByJobId(ctx, jobId);
        return runs.length == 0 ? null : of(runs[0]);
    }

    /**
     * The runs of a company (of a user, unless userId is -1) that ended in a state, started between
     * two dates; null when no state is given.
     */
    public static ScheduleStatus[] getScheduleStatus(AustinContext ctx, int userId, int companyId,
                                                     ScheduleStatusEnum status, Date from, Date to) throws Exception {
        // Gives null, not an empty array, when no state is given; callers must check for it.
        if (status == null) return null;
        return of(GenSchSccCompletedschedulesTable.search(ctx, userId, companyId, status.db, from, to));
    }
}
