package trigo_scheduler.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The runs in progress in the scheduler of this process, by thread index. */
public class JobStatus {

    private static final Map<Integer, RunningInfoPlus> running = new LinkedHashMap<Integer, RunningInfoPlus>();

    static synchronized void add(RunningInfoPlus run) {
        running.put(run.getThreadIndex(), run);
    }

    static synchronized void remove(RunningInfoPlus run) {
        running.remove(run.getThreadIndex());
    }

    static synchronized RunningInfoPlus getByThreadIndex(int threadIndex) {
        return running.get(threadIndex);
    }

    /** Matches any id in select. */
    private static final int ANY = 0;

    private static synchronized RunningInfoPlus[] select(int jobId, int scheduleId, int userId, int companyId) {
        List<RunningInfoPlus> found = new ArrayList<RunningInfoPlus>();
        for (RunningInfoPlus r : running.values()) {
            if ((jobId == ANY || r.getJobId() == jobId) && (scheduleId == ANY || r.getScheduleId() == scheduleId)
                && (userId == ANY || r.getUserId() == userId) && (companyId == ANY || r.getCompanyId() == companyId)) {
                found.add(r);
            }
        }
        return found.toArray(new RunningInfoPlus[0]);
    }

    /** The runs of a job in progress; none if it is not running. */
    public static RunningInfo[] getRunningByJobId(int jobId) {
        return select(jobId, ANY, ANY, ANY);
    }

    public static RunningInfo[] getRunningBySchId(int scheduleId) {
        return select(ANY, scheduleId, ANY, ANY);
    }

    /** The runs in progress of a company's jobs made by a user, or by anyone if userId is -1. */
    public static RunningInfo[] getRunningByUserCmpId(int userId, int companyId) {
        return select(ANY, ANY, userId == -1 ? ANY : userId, companyId);
    }

    /** The first run of a job in progress, with what it has recorded so far; null if it is not running. */
    public static RunningInfoPlus getRunningInfoPlusByJobId(int jobId) {
        RunningInfoPlus[] runs = select(jobId, ANY, ANY, ANY);
        return runs.length == 0 ? null : runs[0];
    }
}
