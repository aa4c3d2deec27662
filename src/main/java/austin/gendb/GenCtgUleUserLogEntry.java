package austin.gendb;

import java.util.Date;

/** An entry of a user-defined log: dated text on an item or a category; a row of tctg_ule_user_log_entry. */
public class GenCtgUleUserLogEntry {

    private int logEntryId;
    private int logId;
    /**
     * Entries are listed newest date first, with the higher entry id first when dates tie.
     */
    private Date date;
    private String containerType;
    private int containerId;
    private String entryType;
    private int entryId;
    private String log;

    public GenCtgUleUserLogEntry() {
    }

    /** An entry (its id) written at a date on an entry (EntryTypeEnum name, id) of a container (ContainerTypeEnum name, id). */
    public GenCtgUleUserLogEntry(int logEntryId, Date date, String containerType, int containerId, String entryType, int entryId, String log) {
        // The log id is not among these values; it stays 0 until setLogId is called, which must
        // happen before insert.
        this.logEntryId = logEntryId;
        this.date = date;
        this.containerType = containerType;
        this.containerId = containerId;
        this.entryType = entryType;
        this.entryId = entryId;
        this.log = log;
    }

    public int getLogEntryId() { return logEntryId; }
    /**
     * The log id is write-only here; reads select on the ule_log_id column instead.
     */
    public void setLogId(int logId) { this.logId = logId; }
    public Date getDate() { return date; }
    public String getContainerType() { return containerType; }
    public int getContainerId() { return containerId; }
    public String getEntryType() { return entryType; }
    public int getEntryId() { return entryId; }
    public String getLog() { return log; }
}
