package austin.gendb;

/** A data source of a company: its name, kind (DataSourceTypeEnum) and details (flattened Attributes). A row of tctg_dso_data_source. */
public class GenCtgDsoDataSource {

    private int id;
    private int companyId;
    private String name;
    /**
     * The kind of source, a DataSourceTypeEnum value, stored as a String.
     */
    private String protocolId;
    /**
     * The source's Attributes flattened into one String.
     */
    private String details;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getProtocolId() { return protocolId; }
    public void setProtocolId(String protocolId) { this.protocolId = protocolId; }
    public String getDetails() { return details; }
    public void setDetails(String details) { this.details = details; }
}
