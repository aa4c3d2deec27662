/*
 * Plain bean for one twfl_wfs_workflow_step row; GenWflWfsWorkflowStepTable reads and writes it
 * and uses getId() as the key for update. workflowId ties the step to its workflow, which
 * getByWorkflow filters on. nestedWorkflowId holds the workflow a nested step runs, which
 * getByNestedWorkflow filters on.
 */
package austin.gendb;

/** A step of a workflow: a row of twfl_wfs_workflow_step. */
public class GenWflWfsWorkflowStep {

    /**
     * Key for update and delete; getByWorkflow also sorts a workflow's steps by it.
     */
    private int id;
    /**
     * Matches wfs_workflow_id, the column getByWorkflow filters on.
     */
    private int workflowId;
    private String name;
    private String desc;
    private String type;
    private String scriptPath;
    /**
     * Each email field is held as a single String; this bean does no parsing of it.
     */
    private String entryEmails;
    private String deadlineEmails;
    private boolean addEntries;
    private boolean recategorize;
    private boolean reserveEntries;
    private String deadlineType;
    /**
     * Date is mutable and neither accessor copies it, so changes to the returned object change
     * this bean.
     */
    private java.util.Date deadlineDate;
    private long deadlineDuration;
    /**
     * Stays 0 until set; getByNestedWorkflow finds steps by this value.
     */
    private int nestedWorkflowId;

    public GenWflWfsWorkflowStep() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getWorkflowId() { return workflowId; }
    public void setWorkflowId(int workflowId) { this.workflowId = workflowId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getScriptPath() { return scriptPath; }
    public void setScriptPath(String scriptPath) { this.scriptPath = scriptPath; }
    public String getEntryEmails() { return entryEmails; }
    public void setEntryEmails(String entryEmails) { this.entryEmails = entryEmails; }
    public String getDeadlineEmails() { return deadlineEmails; }
    public void setDeadlineEmails(String deadlineEmails) { this.deadlineEmails = deadlineEmails; }
    public boolean isAddEntries() { return addEntries; }
    public void setAddEntries(boolean addEntries) { this.addEntries = addEntries; }
    public boolean isRecategorize() { return recategorize; }
    public void setRecategorize(boolean recategorize) { this.recategorize = recategorize; }
    public boolean isReserveEntries() { return reserveEntries; }
    public void setReserveEntries(boolean reserveEntries) { this.reserveEntries = reserveEntries; }
    public String getDeadlineType() { return deadlineType; }
    public void setDeadlineType(String deadlineType) { this.deadlineType = deadlineType; }
    public java.util.Date getDeadlineDate() { return deadlineDate; }
    public void setDeadlineDate(java.util.Date deadlineDate) { this.deadlineDate = deadlineDate; }
    public long getDeadlineDuration() { return deadlineDuration; }
    public void setDeadlineDuration(long deadlineDuration) { this.deadlineDuration = deadlineDuration; }
    public int getNestedWorkflowId() { return nestedWorkflowId; }
    public void setNestedWorkflowId(int nestedWorkflowId) { this.nestedWorkflowId = nestedWorkflowId; }
}
