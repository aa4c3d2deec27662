package austin.gendb;

import java.util.Date;

/** An actionable of a queue seen as a message: its type (the message type) and state (the level): a row of tevt_acm_actionable_messages. */
public class GenEvtAcmActionableMessages {

    private int id;
    private int cmpId;
    /**
     * The queue the message belongs to; cmpId scopes it to the company.
     */
    private int queueId;
    private String type;
    private String state;
    private String text;
    /**
     * When the message was raised.
     */
    private Date timeStamp;

    public GenEvtAcmActionableMessages() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCmpId() { return cmpId; }
    public void setCmpId(int cmpId) { this.cmpId = cmpId; }
    public int getQueueId() { return queueId; }
    public void setQueueId(int queueId) { this.queueId = queueId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getState() { return state; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public Date getTimeStamp() { return timeStamp; }
    public void setTimeStamp(Date timeStamp) { this.timeStamp = timeStamp; }
}
