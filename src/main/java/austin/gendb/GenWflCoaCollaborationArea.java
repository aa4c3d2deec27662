/*
 * Holds one twfl_coa_collaboration_area row in memory as a plain bean with a getter and setter per
 * field and no other logic. GenWflCoaCollaborationAreaTable names this class to its base table,
 * casts query results to it and passes it to insert and update. Its update takes the key from
 * getId(), so id must match an existing row before a bean is passed there.
 */
package austin.gendb;

/** A collaboration area: a row of twfl_coa_collaboration_area. */
public class GenWflCoaCollaborationArea {

    /**
     * Key of the row; the table class passes it as the coa_id value when updating, so it must be
     * set first.
     */
    private int id;
    private int companyId;
    private String name;
    private String desc;
    /**
     * Filled from coa_workflow_id, the column getByWflId queries.
     */
    private int workflowId;
    private String containerType;
    /**
     * The column getBySrcContainer queries (coa_src_container_id); containerId below is a separate
     * field with no query of its own in the table class.
     */
    private int srcContainerId;
    private int containerId;
    private int objectGroupId;
    private boolean addEntries;
    private boolean deleteOnExit;
    private String deadlineType;
    /**
     * Date is mutable and neither the getter nor the setter copies it, so a caller that changes
     * the returned Date changes this bean too.
     */
    private java.util.Date deadlineDate;
    private long deadlineDuration;

    /**
     * Fields start at 0, false or null and keep those values until a setter runs.
     */
    public GenWflCoaCollaborationArea() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public int getWorkflowId() { return workflowId; }
    public void setWorkflowId(int workflowId) { this.workflowId = workflowId; }
    public String getContainerType() { return containerType; }
    public void setContainerType(String containerType) { this.containerType = containerType; }
    public int getSrcContainerId() { return srcContainerId; }
    public void setSrcContainerId(int srcContainerId) { this.srcContainerId = srcContainerId; }
    public int getContainerId() { return containerId; }
    public void setContainerId(int containerId) { this.containerId = containerId; }
    public int getObjectGroupId() { return objectGroupId; }
    public void setObjectGroupId(int objectGroupId) { this.objectGroupId = objectGroupId; }
    public boolean isAddEntries() { return addEntries; }
    public void setAddEntries(boolean addEntries) { this.addEntries = addEntries; }
    public boolean isDeleteOnExit() { return deleteOnExit; }
    public void setDeleteOnExit(boolean deleteOnExit) { this.deleteOnExit = deleteOnExit; }
    public String getDeadlineType() { return deadlineType; }
    public void setDeadlineType(String deadlineType) { this.deadlineType = deadlineType; }
    public java.util.Date getDeadlineDate() { return deadlineDate; }
    public void setDeadlineDate(java.util.Date deadlineDate) { this.deadlineDate = deadlineDate; }
    public long getDeadlineDuration() { return deadlineDuration; }
    public void setDeadlineDuration(long deadlineDuration) { this.deadlineDuration = deadlineDuration; }
}
