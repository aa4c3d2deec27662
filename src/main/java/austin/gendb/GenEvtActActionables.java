/*
 * Bean for one actionable row: who receives it, its kind, status and level, the event that raised
 * it, its text and time, and the alert definition and queue it came from.
 * GenEvtActActionablesTable keys rows by company and id, and filters on recipient, type, event
 * group, level, definition id and status.
 */
package austin.gendb;

import java.util.Date;

/** A raised alert or an actionable message of a queue, for one recipient: a row of tevt_act_actionables. */
public class GenEvtActActionables {

    /**
     * With cmpId forms the key that getById, delById and updStatusById match on.
     */
    private int id;
    private int cmpId;
    private String type;
    /**
     * With recipientId, names the recipient; the table's recipient queries filter on both fields
     * together with the company.
     */
    private String recipientType;
    private int recipientId;
    /**
     * The table's reads and counts take a status to leave out (act_status <> ?), so a row whose
     * status equals that value is skipped.
     */
    private String status;
    private String level;
    /**
     * Matched, together with level, by getByRecipientGrpLvlStatus.
     */
    private String eventGroupName;
    private String eventName;
    private String text;
    /**
     * The recipient queries sort on this in descending order, with act_id breaking ties between
     * equal times.
     */
    private Date timeStamp;
    /**
     * Holds the id of the alert definition or message that raised this row; delByTypeDescId and
     * countByTypeDescId match it together with type.
     */
    private int descSubId;
    private int queueId;

    public GenEvtActActionables() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCmpId() { return cmpId; }
    public void setCmpId(int cmpId) { this.cmpId = cmpId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public void setRecipientType(String recipientType) { this.recipientType = recipientType; }
    public void setRecipientId(int recipientId) { this.recipientId = recipientId; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public String getEventGroupName() { return eventGroupName; }
    public void setEventGroupName(String eventGroupName) { this.eventGroupName = eventGroupName; }
    public String getEventName() { return eventName; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public Date getTimeStamp() { return timeStamp; }
    public void setTimeStamp(Date timeStamp) { this.timeStamp = timeStamp; }
    public int getDescSubId() { return descSubId; }
    public void setDescSubId(int descSubId) { this.descSubId = descSubId; }
    public int getQueueId() { return queueId; }
    public void setQueueId(int queueId) { this.queueId = queueId; }
}
