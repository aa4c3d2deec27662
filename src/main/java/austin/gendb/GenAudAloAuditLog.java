package austin.gendb;

import java.util.Date;

/** An event logged for a company: its name (an EventXML event), who raised it, when, and its message. A row of taud_alo_audit_log. */
public class GenAudAloAuditLog {

    private int id;
    private int companyId;
    private int userId;
    private String eventName;
    private Date timestamp;
    private String description;

    public GenAudAloAuditLog() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getEventName() { return eventName; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public Date getTimestamp() { return timestamp; }
    public void setTimestamp(Date timestamp) { this.timestamp = timestamp; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
