/*
 * Bean for one queued event: its type, message, joined parameters, company, user, date and a
 * processed marker. GenEvtEvqEventQueueTable reads the rows still marked 0 and sets the marker to
 * 1 for each event once it is done.
 */
package austin.gendb;

import java.util.Date;

/** An event put on the queue by austin.event.Enqueue, its parameters joined by '|': a row of tevt_evq_event_queue. */
public class GenEvtEvqEventQueue {

    private int id;
    private String type;
    /**
     * Has a getter but no setter among the members here.
     */
    private String message;
    private String params;
    private int companyId;
    private int userId;
    private Date date;
    /**
     * 0 means waiting: getUnprocessed returns only rows at 0, and setProcessed writes 1, after
     * which getUnprocessed no longer returns the row.
     */
    private int processed;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getMessage() { return message; }
    public String getParams() { return params; }
    public void setParams(String params) { this.params = params; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public void setProcessed(int processed) { this.processed = processed; }
}
