/*
 * Reads and changes schedules in tsch_sch_schedule through one shared table instance. getDue
 * selects across all companies by enabled flag and next running time. Updates and deletes key on
 * the schedule id or job id with no company condition.
 */
package austin.gendb;

import austin.context.AustinContext;

import java.util.Date;

public class GenSchSchScheduleTable extends GenTable {

    private static final GenSchSchScheduleTable INSTANCE = new GenSchSchScheduleTable();

    private GenSchSchScheduleTable() {
        super("tsch_sch_schedule", GenSchSchSchedule.class);
    }

    public static GenSchSchScheduleTable inst() {
        return INSTANCE;
    }

    public static GenSchSchSchedule getById(AustinContext ctx, int scheduleId) throws Exception {
        return (GenSchSchSchedule) INSTANCE.selectOne(ctx, "sch_schedule_id = ?", scheduleId);
    }

    public static GenSchSchSchedule[] getByJobId(AustinContext ctx, int jobId) throws Exception {
        // The schedules of a job come in schedule id order.
        return (GenSchSchSchedule[]) INSTANCE.select(ctx, "sch_job_id = ? order by sch_schedule_id", jobId);
    }

    /** The enabled schedules whose next running time has come, of every company. */
    public static GenSchSchSchedule[] getDue(AustinContext ctx, Date now) throws Exception {
        // With now at 10:00, enabled schedules due at 09:58 and at 10:00 are both returned, the
        // earlier first. One due at 10:01, or one whose enabled flag is 'D', is not returned.
        // Overdue schedules therefore come before those just due.
        return (GenSchSchSchedule[]) INSTANCE.select(ctx,
            "sch_enabled = 'E' and sch_next_running_time <= ? order by sch_next_running_time", now);
    }

    public static int insert(AustinContext ctx, GenSchSchSchedule schedule) throws Exception {
        return INSTANCE.insertBean(ctx, schedule);
    }

    public static int update(AustinContext ctx, GenSchSchSchedule schedule) throws Exception {
        // The bean's scheduleId alone picks the row; the company is not checked.
        return INSTANCE.updateBean(ctx, schedule, "sch_schedule_id = ?", schedule.getScheduleId());
    }

    public static int delete(AustinContext ctx, int scheduleId) throws Exception {
        return INSTANCE.delete(ctx, "sch_schedule_id = ?", scheduleId);
    }

    public static int deleteByJobId(AustinContext ctx, int jobId) throws Exception {
        // Removes every schedule of the job in one delete.
        return INSTANCE.delete(ctx, "sch_job_id = ?", jobId);
    }
}
