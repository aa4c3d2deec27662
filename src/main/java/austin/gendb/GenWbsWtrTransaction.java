package austin.gendb;

import java.util.Date;

/**
 * One call of a web service: a row of twbs_wtr_transaction. The request and the reply are
 * documents of the document store when the service stores them, else their paths are null.
 */
public class GenWbsWtrTransaction {

    private int id;
    private int companyId;
    private int wbsId;
    /**
     * Written as a Timestamp, so the time of day is kept for the range queries.
     */
    private Date arrivalTime;
    private String incomingPath;
    private String outgoingPath;

    public GenWbsWtrTransaction() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    /**
     * There is no getter, but the field is still written to wtr_wbs_id, which getByWbsAndArrival
     * filters on.
     */
    public void setWbsId(int wbsId) { this.wbsId = wbsId; }
    public Date getArrivalTime() { return arrivalTime; }
    public void setArrivalTime(Date arrivalTime) { this.arrivalTime = arrivalTime; }
    public String getIncomingPath() { return incomingPath; }
    public void setIncomingPath(String incomingPath) { this.incomingPath = incomingPath; }
    public String getOutgoingPath() { return outgoingPath; }
    public void setOutgoingPath(String outgoingPath) { this.outgoingPath = outgoingPath; }
}
