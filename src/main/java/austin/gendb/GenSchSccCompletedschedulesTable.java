/*
 * Reads, searches, records and removes finished schedule runs in tsch_scc_completedschedules
 * through one shared table instance. Every listing orders by the run index descending, so a higher
 * index means a later run and the newest comes first. Runs can be found by index, by schedule, by
 * job, or by a search over company, user, status and start time.
 */
package austin.gendb;

import austin.context.AustinContext;

import java.util.Date;

public class GenSchSccCompletedschedulesTable extends GenTable {

    private static final GenSchSccCompletedschedulesTable INSTANCE = new GenSchSccCompletedschedulesTable();

    private GenSchSccCompletedschedulesTable() {
        super("tsch_scc_completedschedules", GenSchSccCompletedschedules.class);
    }

    public static GenSchSccCompletedschedulesTable inst() {
        return INSTANCE;
    }

    public static GenSchSccCompletedschedules getByIndex(AustinContext ctx, int index) throws Exception {
        return (GenSchSccCompletedschedules) INSTANCE.selectOne(ctx, "scc_index = ?", index);
    }

    /** The runs of a schedule, the latest first. */
    public static GenSchSccCompletedschedules[] getByScheduleId(AustinContext ctx, int scheduleId) throws Exception {
        return (GenSchSccCompletedschedules[]) INSTANCE.select(ctx, "scc_schedule_id = ? order by scc_index desc", scheduleId);
    }

    /** The runs of all schedules of a job, the latest first. */
    public static GenSchSccCompletedschedules[] getByJobId(AustinContext ctx, int jobId) throws Exception {
        return (GenSchSccCompletedschedules[]) INSTANCE.select(ctx, "scc_job_id = ? order by scc_index desc", jobId);
    }

    /** The runs of a company (of one user, unless userId is -1) in a state, started between two dates. */
    public static GenSchSccCompletedschedules[] search(AustinContext ctx, int userId, int companyId, String status,
                                                     Date from, Date to) throws Exception {
        // The user id is bound twice so that -1 works as a wildcard. With userId -1, "? = -1" is
        // true and every user of the company matches. With userId 7, "7 = -1" is false, so only
        // scc_user_id = 7 matches. Both date bounds are inclusive, and the status must match
        // exactly.
        return (GenSchSccCompletedschedules[]) INSTANCE.select(ctx, "(scc_user_id = ? or ? = -1) and scc_company_id = ? "
            + "and scc_status = ? and scc_start_time >= ? and scc_start_time <= ? order by scc_index desc",
            userId, userId, companyId, status, from, to);
    }

    public static int insert(AustinContext ctx, GenSchSccCompletedschedules run) throws Exception {
        return INSTANCE.insertBean(ctx, run);
    }

    public static int deleteByJobId(AustinContext ctx, int jobId) throws Exception {
        // Removes every run of the job at once, across all of its schedules.
        return INSTANCE.delete(ctx, "scc_job_id = ?", jobId);
    }
}
