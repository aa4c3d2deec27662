package trigo_scheduler.common;

import austin.context.AustinContext;
import austin.enum_.gen.ScheduleTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenSchSccCompletedschedulesTable;
import austin.gendb.GenSchSchSchedule;
import austin.gendb.GenSchSchScheduleTable;
import austin.gendb.GenTable;
import austin.security.interfaces.IUserData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A schedule of a job. Its type decides when it runs: at once, once at its start time, or every
 * day, week or month at the time of day (and the weekday or the day of the month) of its start
 * time. The scheduler runs an enabled schedule when its next running time has come, then moves
 * that time on, or disables the schedule when it runs only once.
 */
public class Schedule extends GenSchSchSchedule {

    private final AustinContext ctx;

    /**
     * Used only by of(); the fields are filled by copying a row.
     */
    private Schedule(AustinContext ctx) {
        this.ctx = ctx;
    }

    /** A new enabled schedule of a job, of the current user, starting now. */
    public Schedule(AustinContext ctx, int jobId, String description, ScheduleTypeEnum type) {
        this.ctx = ctx;
        setScheduleId(-1);
        setJobId(jobId);
        setCompanyId(ctx.getCompanyId());
        // The security context must implement IUserData.
        setUserId(((IUserData) ctx.getSecurityContext()).getUserId());
        setDescription(description);
        setSchTypeEnum(type);
        setEnabled('E');
        setStartTime(new Date());
    }

    static Schedule of(AustinContext ctx, GenSchSchSchedule row) {
        return GenSchSchScheduleTable.inst().copy(row, new Schedule(ctx));
    }

    public static Schedule getById(AustinContext ctx, int scheduleId) throws Exception {
        GenSchSchSchedule row = GenSchSchScheduleTable.getById(ctx, scheduleId);
        if (row == null) throw new AustinException("No schedule " + scheduleId);
        return of(ctx, row);
    }

    public ScheduleTypeEnum getSchTypeEnum() {
        return ScheduleTypeEnum.getEnumFromDbName(getType());
    }

    public void setSchTypeEnum(ScheduleTypeEnum type) {
        setType(type.db);
    }

    /** Enables ('E') or disables ('D') a schedule; an enabled one next runs at its first time from now. */
    public static void enableDisableSchedule(AustinContext ctx, int scheduleId, char flag) throws Exception {
        Schedule s = getById(ctx, scheduleId);
        s.setEnabled(flag);
        s.insertToDb();
    }

    /** Stores the schedule, new or changed; an enabled schedule next runs at its first time from now. */
    public void insertToDb() throws Exception {
        // Recomputed every time an enabled schedule is stored, so re-enabling does not catch up on
        // times missed while disabled. For an immediate schedule this is now, so it is due at the
        // next poll.
        if (getEnabled() == 'E') setNextRunningTime(nextRunningTimeFrom(new Date()));
        if (getScheduleId() <= 0) {
            setScheduleId(GenTable.nextId(ctx));
            GenSchSchScheduleTable.insert(ctx, this);
        } else {
            GenSchSchScheduleTable.update(ctx, this);
        }
    }

    public void delete() throws Exception {
        GenSchSchScheduleTable.delete(ctx, getScheduleId());
    }

    /** The finished runs of this schedule, the latest first; only the latest if lastOnly. */
    public ScheduleStatus[] getStatus(boolean lastOnly) throws Exception {
        ScheduleStatus[] runs = ScheduleStatus.of(GenSchSccCompletedschedulesTable.getByScheduleId(ctx, getScheduleId()));
        // Relies on the table returning the latest run first.
        return lastOnly && runs.length > 1 ? new ScheduleStatus[] {runs[0]} : runs;
    }

    /**
     * The first time at or after a time at which this schedule runs: that time itself for an
     * immediate schedule, the start time for one that runs once, else the first of the start time
     * plus a number of days, weeks or months.
     */
    public Date nextRunningTimeFrom(Date from) {
        ScheduleTypeEnum type = getSchTypeEnum();
        if (type == ScheduleTypeEnum.IMMEDIATE_ENUM) return from;
        // The start time is returned even if it is before from, so a past one-time schedule is due
        // at once.
        if (type == ScheduleTypeEnum.ONCE_ENUM) return getStartTime();
        // Daily and weekly schedules step by days (1 or 7), monthly ones by months. Each candidate
        // is the start time plus n, not the last candidate plus a step, so a start on Jan 31 gives
        // Feb 28 or 29 and then Mar 31, without drifting to the 28th.
        int field = type == ScheduleTypeEnum.MONTHLY_ENUM ? Calendar.MONTH : Calendar.DATE;
        int step = type == ScheduleTypeEnum.WEEKLY_ENUM ? 7 : 1;
        Calendar c = Calendar.getInstance();
        for (int n = 0; ; n += step) {
            c.setTime(getStartTime());
            c.add(field, n);
            if (!c.getTime().before(from)) return c.getTime();
        }
    }

    /** Whether the schedule runs every day, week or month. */
    public boolean repeats() {
        ScheduleTypeEnum type = getSchTypeEnum();
        return type != ScheduleTypeEnum.IMMEDIATE_ENUM && type != ScheduleTypeEnum.ONCE_ENUM;
    }

    /** After a run that was due at a time: disables a schedule that runs once, else moves its next running time on. */
    void moveOn(Date due) throws Exception {
        if (!repeats()) {
            setEnabled('D');
        } else {
            // Counted from the later of the due time and now, plus 1 ms, so the next time lies
            // strictly after both. A repeating schedule missed for days runs once, not once for
            // each missed time. Example: daily at 09:00, due Monday, picked up Wednesday 10:00,
            // next time Thursday 09:00.
            setNextRunningTime(nextRunningTimeFrom(new Date(Math.max(due.getTime(), System.currentTimeMillis()) + 1)));
        }
        // update stores the running time set here as it is. insertToDb would recompute it from
        // now.
        GenSchSchScheduleTable.update(ctx, this);
    }

    /** Says in words when the schedule runs. */
    public String explainSchedule() {
        ScheduleTypeEnum type = getSchTypeEnum();
        // The start time is shifted by the date context for display. The formats use the default
        // zone and locale.
        Date start = ctx.getDateContext().addDateForDisplay(getStartTime());
        String time = new SimpleDateFormat("HH:mm").format(start);
        if (type == ScheduleTypeEnum.IMMEDIATE_ENUM) return "Runs immediately";
        if (type == ScheduleTypeEnum.ONCE_ENUM) return "Runs once on " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(start);
        if (type == ScheduleTypeEnum.DAILY_ENUM) return "Runs every day at " + time;
        if (type == ScheduleTypeEnum.WEEKLY_ENUM) return "Runs every " + new SimpleDateFormat("EEEE").format(start) + " at " + time;
        // Any type not matched above is described as monthly.
        return "Runs on day " + new SimpleDateFormat("d").format(start) + " of every month at " + time;
    }
}
