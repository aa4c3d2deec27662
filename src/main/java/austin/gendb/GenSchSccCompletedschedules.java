package austin.gendb;

import java.util.Date;

/**
 * A finished run of a schedule, numbered by its index: when it ran, on which scheduler, how it
 * ended (a ScheduleStatusEnum db value), what the job returned, its debug output, its performance
 * (flattened rows of its profile) and its progress (flattened points). The descriptions of the job
 * and schedule are kept as they were at the run. A row of tsch_scc_completedschedules.
 */
public class GenSchSccCompletedschedules {

    /**
     * Numbers the runs. The tables sort by it descending to list the latest first, so a larger
     * index is a later run.
     */
    private int index;
    private int scheduleId;
    private int jobId;
    private int companyId;
    private int userId;
    /**
     * The job and schedule descriptions are copied as they were at the run, so later edits to them
     * leave the history unchanged.
     */
    private String jobDesc;
    private String schDesc;
    private char recurring;
    /**
     * The scheduler the run took place on. It has a setter only.
     */
    private String svcName;
    private Date startTime;
    private Date completionTime;
    /**
     * A ScheduleStatusEnum db value, matched as exact text in search.
     */
    private String status;
    private String returnValue;
    private String debugLog;
    /**
     * The profile rows and progress points are both flattened into text.
     */
    private String perfInfo;
    private String progress;

    public GenSchSccCompletedschedules() {
    }

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public int getScheduleId() { return scheduleId; }
    public void setScheduleId(int scheduleId) { this.scheduleId = scheduleId; }
    public int getJobId() { return jobId; }
    public void setJobId(int jobId) { this.jobId = jobId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getJobDesc() { return jobDesc; }
    public void setJobDesc(String jobDesc) { this.jobDesc = jobDesc; }
    public String getSchDesc() { return schDesc; }
    public void setSchDesc(String schDesc) { this.schDesc = schDesc; }
    public char getRecurring() { return recurring; }
    public void setRecurring(char recurring) { this.recurring = recurring; }
    public void setSvcName(String svcName) { this.svcName = svcName; }
    public Date getStartTime() { return startTime; }
    public void setStartTime(Date startTime) { this.startTime = startTime; }
    public Date getCompletionTime() { return completionTime; }
    public void setCompletionTime(Date completionTime) { this.completionTime = completionTime; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getReturnValue() { return returnValue; }
    public void setReturnValue(String returnValue) { this.returnValue = returnValue; }
    public String getDebugLog() { return debugLog; }
    public void setDebugLog(String debugLog) { this.debugLog = debugLog; }
    public String getPerfInfo() { return perfInfo; }
    public void setPerfInfo(String perfInfo) { this.perfInfo = perfInfo; }
    public String getProgress() { return progress; }
    public void setProgress(String progress) { this.progress = progress; }
}
