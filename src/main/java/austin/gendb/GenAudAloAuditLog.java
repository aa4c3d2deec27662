/*
 * Holds one audit log entry as plain fields: the company and user it belongs to, the event name,
 * when it happened and a free-text description. GenAudAloAuditLogTable reads and writes it.
 */
package austin.gendb;

import java.util.Date;

/** An event of the application as the audit log keeps it: a row of taud_alo_audit_log. */
public class GenAudAloAuditLog {

    /**
     * Id of the entry; GenAudAloAuditLogTable.getById looks entries up by it.
     */
    private int id;
    private int cmpId;
    private int userId;
    private String eventName;
    private Date timestamp;
    private String description;

    public GenAudAloAuditLog() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCmpId() { return cmpId; }
    public void setCmpId(int cmpId) { this.cmpId = cmpId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getEventName() { return eventName; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public Date getTimestamp() { return timestamp; }
    public void setTimestamp(Date timestamp) { this.timestamp = timestamp; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
