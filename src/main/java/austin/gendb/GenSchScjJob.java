package austin.gendb;

/**
 * A job: what the scheduler runs (its executable, with its parameters flattened), for whom, and
 * whether it is recurring ('R': schedules may be added to it) or made for one task ('N').
 * A row of tsch_scj_job.
 */
public class GenSchScjJob {

    /**
     * Key of the job. Schedules and completed runs refer to it by jobId.
     */
    private int jobId;
    private int companyId;
    private int userId;
    private String description;
    private String executable;
    /**
     * The executable's parameters, flattened into one text.
     */
    private String params;
    private char recurring;
    /**
     * Name of the scheduler the job is to run on.
     */
    private String runOnSvc;

    public GenSchScjJob() {
    }

    public int getJobId() { return jobId; }
    public void setJobId(int jobId) { this.jobId = jobId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getExecutable() { return executable; }
    public void setExecutable(String executable) { this.executable = executable; }
    public String getParams() { return params; }
    public void setParams(String params) { this.params = params; }
    public char getRecurring() { return recurring; }
    public void setRecurring(char recurring) { this.recurring = recurring; }
    public String getRunOnSvc() { return runOnSvc; }
    public void setRunOnSvc(String runOnSvc) { this.runOnSvc = runOnSvc; }
}
