/*
 * Bean for one alert definition: its id, enabled flag, owning user and company, the event name it
 * listens to, its condition and its description. The seven-argument constructor fills every field
 * at once; condition and alertDescription have no setters.
 */
package austin.gendb;

/** An alert defined on a type of event, with its condition on the event's parameters: a row of tevt_ald_alert_description. */
public class GenEvtAldAlertDescription {

    /**
     * Matched as ald_arl_desc_id; GenEvtAldAlertDescriptionTable offers getSequence for a new id,
     * and updateEnabled and delById match on it.
     */
    private int arlDescId;
    /**
     * A string flag; updateEnabled writes only this column, leaving the rest of the stored row as
     * it was.
     */
    private String enabled;
    private int userId;
    private int cmpId;
    /**
     * getByEvent filters on this together with cmpId, returning enabled and disabled alerts alike.
     */
    private String eventName;
    private String condition;
    private String alertDescription;

    public GenEvtAldAlertDescription() {
    }

    public GenEvtAldAlertDescription(int arlDescId, String enabled, int userId, int cmpId, String eventName, String condition, String alertDescription) {
        this.arlDescId = arlDescId;
        this.enabled = enabled;
        this.userId = userId;
        this.cmpId = cmpId;
        this.eventName = eventName;
        this.condition = condition;
        this.alertDescription = alertDescription;
    }

    public int getArlDescId() { return arlDescId; }
    public void setArlDescId(int arlDescId) { this.arlDescId = arlDescId; }
    public String getEnabled() { return enabled; }
    public void setEnabled(String enabled) { this.enabled = enabled; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public int getCmpId() { return cmpId; }
    public void setCmpId(int cmpId) { this.cmpId = cmpId; }
    public String getEventName() { return eventName; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public String getCondition() { return condition; }
    public String getAlertDescription() { return alertDescription; }
}
