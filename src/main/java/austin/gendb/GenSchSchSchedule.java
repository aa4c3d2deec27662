package austin.gendb;

import java.util.Date;

/**
 * A schedule of a job: its type (a ScheduleTypeEnum db value), whether it is enabled ('E') or
 * disabled ('D'), the time it starts from and the next time it runs. A row of tsch_sch_schedule.
 */
public class GenSchSchSchedule {

    private int scheduleId;
    private int jobId;
    private int companyId;
    private int userId;
    private String description;
    /**
     * A ScheduleTypeEnum db value.
     */
    private String type;
    /**
     * 'E' means enabled and 'D' disabled. getDue only picks 'E'.
     */
    private char enabled;
    private Date startTime;
    /**
     * getDue compares this with the current time. A null value never matches, so that schedule is
     * never picked as due.
     */
    private Date nextRunningTime;

    public GenSchSchSchedule() {
    }

    public int getScheduleId() { return scheduleId; }
    public void setScheduleId(int scheduleId) { this.scheduleId = scheduleId; }
    public int getJobId() { return jobId; }
    public void setJobId(int jobId) { this.jobId = jobId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public char getEnabled() { return enabled; }
    public void setEnabled(char enabled) { this.enabled = enabled; }
    public Date getStartTime() { return startTime; }
    public void setStartTime(Date startTime) { this.startTime = startTime; }
    public Date getNextRunningTime() { return nextRunningTime; }
    public void setNextRunningTime(Date nextRunningTime) { this.nextRunningTime = nextRunningTime; }
}
