/*
 * Bean for one history event, mapped by GenTable to ceh_ columns such as ceh_col_area_name. The
 * entry is identified by company, collaboration area name, workflow name and primary key, not by
 * ids. colAreaName and workflowName have only setters, but GenTable reads the fields directly, so
 * inserts still write them and reads still fill them.
 */
package austin.gendb;

/** An event of the history of a collaboration area entry: a row of twfl_ceh_coll_entry_history. */
public class GenWflCehCollEntryHistory {

    private int id;
    private int companyId;
    private String colAreaName;
    private String workflowName;
    private String primaryKey;
    private String stepPath;
    private String userName;
    private String event;
    /**
     * Stored in column ceh_date, which orders the events.
     */
    private java.util.Date date;
    /**
     * A Clob column is read into this string in full.
     */
    private String data;

    public GenWflCehCollEntryHistory() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public void setColAreaName(String colAreaName) { this.colAreaName = colAreaName; }
    public void setWorkflowName(String workflowName) { this.workflowName = workflowName; }
    public String getPrimaryKey() { return primaryKey; }
    public void setPrimaryKey(String primaryKey) { this.primaryKey = primaryKey; }
    public String getStepPath() { return stepPath; }
    public void setStepPath(String stepPath) { this.stepPath = stepPath; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getEvent() { return event; }
    public void setEvent(String event) { this.event = event; }
    public java.util.Date getDate() { return date; }
    public void setDate(java.util.Date date) { this.date = date; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
