/*
 * Snapshot of a run, copied from its job and schedule when the run is created. Later changes to
 * the job or schedule do not show here. RunningInfoPlus extends it with the output the run
 * records, and JobStatus keys runs by threadIndex.
 */
package trigo_scheduler.common;

import austin.enum_.gen.ExecutableEnum;

import java.util.Date;

/** A run in progress: which job and schedule, for whom, since when, and the scheduler thread running it. */
public class RunningInfo {

    private final int jobId;
    private final int scheduleId;
    private final int userId;
    private final int companyId;
    private final String jobDescription;
    private final String scheduleDescription;
    private final ExecutableEnum executable;
    private final char recurring;
    /**
     * Set when the object is built, so it marks when the run was registered; RunningInfoPlus
     * measures progress times from it.
     */
    private final Date startTime = new Date();
    private final String svcShortName;
    /**
     * Only one run is kept per index in JobStatus, so a run registered under an index already in
     * use replaces the earlier entry.
     */
    private final int threadIndex;

    /**
     * Package-private: only the scheduler package creates runs.
     */
    RunningInfo(Job job, Schedule schedule, String svcShortName, int threadIndex) {
        jobId = job.getJobId();
        scheduleId = schedule.getScheduleId();
        userId = job.getUserId();
        companyId = job.getCompanyId();
        jobDescription = job.getDescription();
        scheduleDescription = schedule.getDescription();
        executable = job.getExecutableEnum();
        recurring = job.getRecurring();
        this.svcShortName = svcShortName;
        this.threadIndex = threadIndex;
    }

    public int getJobId() { return jobId; }
    public int getScheduleId() { return scheduleId; }
    public int getUserId() { return userId; }
    public int getCompanyId() { return companyId; }
    public String getJobDescription() { return jobDescription; }
    public String getScheduleDescription() { return scheduleDescription; }
    public ExecutableEnum getExecutableEnum() { return executable; }
    public char getRecurring() { return recurring; }
    public Date getStartTime() { return startTime; }
    public String getSvcShortName() { return svcShortName; }
    public int getThreadIndex() { return threadIndex; }
}
