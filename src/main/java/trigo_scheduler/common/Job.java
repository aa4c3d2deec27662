package trigo_scheduler.common;

import austin.context.AustinContext;
import austin.enum_.gen.ExecutableEnum;
import austin.error.AustinException;
import austin.gendb.GenSchSccCompletedschedulesTable;
import austin.gendb.GenSchSchSchedule;
import austin.gendb.GenSchSchScheduleTable;
import austin.gendb.GenSchScjJob;
import austin.gendb.GenSchScjJobTable;
import austin.gendb.GenTable;
import austin.util.common.Attributes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A job of the scheduler: an executable (the kind of job) with its parameters, made by a user of
 * a company, and its schedules. A recurring job ('R') may be given schedules at any time; a job
 * made for one task ('N') runs on the schedule it was made with.
 */
public class Job extends GenSchScjJob {

    private final AustinContext ctx;
    private final Attributes params;
    private final List<Schedule> added = new ArrayList<Schedule>();

    /**
     * Built from a stored row. The parameters are unflattened from its stored text.
     */
    private Job(AustinContext ctx, GenSchScjJob row) {
        this.ctx = ctx;
        GenSchScjJobTable.inst().copy(row, this);
        params = Attributes.unflatten(row.getParams());
    }

    public Job(AustinContext ctx, ExecutableEnum executable, String description, int userId, int companyId,
               Attributes params, char recurring) {
        this.ctx = ctx;
        // Null parameters become an empty set, so addParam still works.
        this.params = params == null ? new Attributes() : params;
        // -1 marks the job as new: insertToDb gives it an id when the id is 0 or less.
        setJobId(-1);
        setExecutable(executable.db);
        setDescription(description);
        setUserId(userId);
        setCompanyId(companyId);
        setRecurring(recurring);
    }

    public Job(AustinContext ctx, ExecutableEnum executable, String description, int userId, int companyId, char recurring) {
        this(ctx, executable, description, userId, companyId, null, recurring);
    }

    public static Job getById(AustinContext ctx, int jobId) throws Exception {
        GenSchScjJob row = GenSchScjJobTable.getById(ctx, jobId);
        if (row == null) throw new AustinException("No job " + jobId);
        return new Job(ctx, row);
    }

    /** The jobs of a company, the oldest first. */
    public static Job[] getByCompany(AustinContext ctx, int companyId) throws Exception {
        GenSchScjJob[] rows = GenSchScjJobTable.getByCompany(ctx, companyId);
        Job[] jobs = new Job[rows.length];
        for (int i = 0; i < rows.length; i++) jobs[i] = new Job(ctx, rows[i]);
        return jobs;
    }

    public ExecutableEnum getExecutableEnum() {
        return ExecutableEnum.getEnumFromDbName(getExecutable());
    }

    public void addParam(String name, Object value) {
        params.addToValues(name, value);
    }

    public String getParam(String name) {
        return params.getValue(name);
    }

    /** Gives the job a schedule, stored with the job by insertToDb. */
    public void addSchedule(Schedule schedule) {
        added.add(schedule);
    }

    public Schedule[] getSchedules() throws Exception {
        GenSchSchSchedule[] rows = GenSchSchScheduleTable.getByJobId(ctx, getJobId());
        Schedule[] s = new Schedule[rows.length];
        for (int i = 0; i < rows.length; i++) s[i] = Schedule.of(ctx, rows[i]);
        return s;
    }

    /** Stores the job, new or changed, and the schedules added to it. */
    public void insertToDb() throws Exception {
        // The parameters are flattened first, so those added since the load are stored.
        setParams(params.flatten());
        if (getJobId() <= 0) {
            setJobId(GenTable.nextId(ctx));
            GenSchScjJobTable.insert(ctx, this);
        } else {
            GenSchScjJobTable.update(ctx, this);
        }
        // Added schedules get the job id only here, because a new job has no id until just above.
        // The list is cleared so a second call does not insert them again.
        for (Schedule s : added) {
            s.setJobId(getJobId());
            s.insertToDb();
        }
        added.clear();
    }

    /** Deletes the job with its schedules and their finished runs. */
    public void delete() throws Exception {
        // Finished runs go first, then schedules, then the job: rows are deleted before the row
        // they refer to.
        GenSchSccCompletedschedulesTable.deleteByJobId(ctx, getJobId());
        GenSchSchScheduleTable.deleteByJobId(ctx, getJobId());
        GenSchScjJobTable.delete(ctx, getJobId());
    }

    /** Disables the enabled schedules of a job; returns how many. */
    public static int stopAllSchedules(AustinContext ctx, int jobId) throws Exception {
        int n = 0;
        // Each disabled schedule is stored through insertToDb. That only computes a next running
        // time for enabled schedules, so the stored time is left as it was.
        for (Schedule s : getById(ctx, jobId).getSchedules()) {
            if (s.getEnabled() != 'E') continue;
            s.setEnabled('D');
            s.insertToDb();
            n++;
        }
        return n;
    }

    /**
     * The times the enabled schedules of the job run in a month (0 for January) of a year, one line
     * a run: the day of the month, a tab, the time and the schedule's description.
     */
    public String getScheduledActivityString(int month, int year) throws Exception {
        // clear() then set() gives midnight of the 1st. end is the 1st of the next month and is
        // excluded; month 11 rolls over into January of the next year.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        Date first = c.getTime();
        c.add(Calendar.MONTH, 1);
        Date end = c.getTime();
        StringBuffer b = new StringBuffer();
        for (Schedule s : getSchedules()) {
            if (s.getEnabled() != 'E') continue;
            boolean repeats = s.repeats();
            Date t = s.getNextRunningTime();
            // A repeating schedule whose next time falls before the month starts from its first
            // run in the month. A one-time schedule keeps its own time.
            if (repeats && t.before(first)) t = s.nextRunningTimeFrom(first);
            while (t != null && t.before(end)) {
                c.setTime(t);
                // Skips a one-time schedule whose time is before the month.
                if (!t.before(first)) {
                    b.append(c.get(Calendar.DAY_OF_MONTH)).append('\t').append(new SimpleDateFormat("HH:mm").format(t))
                        .append(' ').append(s.getDescription()).append('\n');
                }
                // The extra millisecond moves past t, since nextRunningTimeFrom returns a time at
                // or after its argument and would give t again.
                t = repeats ? s.nextRunningTimeFrom(new Date(t.getTime() + 1)) : null;
            }
        }
        return b.toString();
    }
}
