package austin.gendb;

/**
 * A report of a company: its type (the report script), its name (the document of input parameters
 * given to the script), the distribution its output is delivered to, and the job that runs it.
 * A row of trpt_rpi_report_instance.
 */
public class GenRptRpiReportInstance {

    private int companyId;
    private int id;
    private String type;
    /**
     * A company's reports are listed sorted by this name.
     */
    private String name;
    /**
     * There is no setter, so in this class it is set only through the full constructor.
     */
    private int distributionId;
    /**
     * The scheduler job that runs the report.
     */
    private int jobId;

    public GenRptRpiReportInstance() {
    }

    /**
     * The full constructor is the only place in this class that sets distributionId.
     */
    public GenRptRpiReportInstance(int companyId, int id, String type, String name, int distributionId, int jobId) {
        this.companyId = companyId;
        this.id = id;
        this.type = type;
        this.name = name;
        this.distributionId = distributionId;
        this.jobId = jobId;
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getDistributionId() { return distributionId; }
    public int getJobId() { return jobId; }
    public void setJobId(int jobId) { this.jobId = jobId; }
}
