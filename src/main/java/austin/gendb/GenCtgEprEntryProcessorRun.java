package austin.gendb;

import java.util.Date;

/**
 * A run of a processor over the entries of a container: a row of tctg_epr_entry_processor_run,
 * with its kind (EntryProcessorTypeEnum), its state (EntryProcessorStatusEnum), the number of
 * entries it works on and, once ended, its digest and completion time.
 */
public class GenCtgEprEntryProcessorRun {

    /**
     * Key of the row: GenCtgEprEntryProcessorRunTable.update finds the row to change by this id
     * alone.
     */
    private int runId;
    private int companyId;
    private int userId;
    private char status;
    private String type;
    /**
     * Name of a ContainerTypeEnum constant, matched as text together with containerId when the
     * runs of a container are deleted.
     */
    private String containerType;
    private int containerId;
    private int entryCnt;
    private String digest;
    /**
     * The getters hand out the stored Date objects themselves, so changing one of them changes the
     * bean.
     */
    private Date startTime;
    private Date completionTime;

    public int getRunId() { return runId; }
    public void setRunId(int runId) { this.runId = runId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public char getStatus() { return status; }
    public void setStatus(char status) { this.status = status; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getContainerType() { return containerType; }
    public void setContainerType(String containerType) { this.containerType = containerType; }
    public int getContainerId() { return containerId; }
    public void setContainerId(int containerId) { this.containerId = containerId; }
    public int getEntryCnt() { return entryCnt; }
    public void setEntryCnt(int entryCnt) { this.entryCnt = entryCnt; }
    public String getDigest() { return digest; }
    public void setDigest(String digest) { this.digest = digest; }
    public Date getStartTime() { return startTime; }
    public void setStartTime(Date startTime) { this.startTime = startTime; }
    public Date getCompletionTime() { return completionTime; }
    public void setCompletionTime(Date completionTime) { this.completionTime = completionTime; }
}
