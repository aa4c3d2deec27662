package austin.gendb;

/**
 * A user-defined log of a catalog or a hierarchy: a row of tctg_udl_user_defined_log. A running
 * log keeps every entry written to it; another keeps an entry's latest only.
 */
public class GenCtgUdlUserDefinedLog {

    /**
     * The id alone is the key of update and delete.
     */
    private int id;
    private int companyId;
    private String name;
    private String description;
    /**
     * This is a catalog id or a hierarchy id, depending on the container type, and is only
     * meaningful together with it.
     */
    private int containerId;
    private String containerType;
    /**
     * When true, every entry is kept; when false, only an entry's latest is kept.
     */
    private boolean runningLog;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getContainerId() { return containerId; }
    public void setContainerId(int containerId) { this.containerId = containerId; }
    /** ContainerTypeEnum: CATALOG or CATEGORY_TREE. */
    public String getContainerType() { return containerType; }
    public void setContainerType(String containerType) { this.containerType = containerType; }
    public boolean getRunningLog() { return runningLog; }
    public void setRunningLog(boolean runningLog) { this.runningLog = runningLog; }
}
