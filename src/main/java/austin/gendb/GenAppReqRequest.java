/*
 * Holds one approval request as plain fields, each with a getter and a setter, so table code can
 * fill it from a row and write it back. A request links a requester and an approver within one
 * company. The request text and date sit on one side and the response text and date on the other.
 */
package austin.gendb;

import java.util.Date;

/** A request for approval (of a syndication or an aggregation) to an approver: a row of tapp_req_request. */
public class GenAppReqRequest {

    /**
     * The request's own id, which GenAppReqRequestTable.updateAll uses in its where clause to pick
     * the row to rewrite.
     */
    private int id;
    private int cmpId;
    private String type;
    private String status;
    private int approverId;
    private int requesterId;
    private Date requestDate;
    private String requestTxt;
    /**
     * The empty constructor leaves the response text and date null until a response is set.
     */
    private String responseTxt;
    private Date responseDate;

    public GenAppReqRequest() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCmpId() { return cmpId; }
    public void setCmpId(int cmpId) { this.cmpId = cmpId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public int getApproverId() { return approverId; }
    public void setApproverId(int approverId) { this.approverId = approverId; }
    public int getRequesterId() { return requesterId; }
    public void setRequesterId(int requesterId) { this.requesterId = requesterId; }
    public Date getRequestDate() { return requestDate; }
    public void setRequestDate(Date requestDate) { this.requestDate = requestDate; }
    public String getRequestTxt() { return requestTxt; }
    public void setRequestTxt(String requestTxt) { this.requestTxt = requestTxt; }
    public String getResponseTxt() { return responseTxt; }
    public void setResponseTxt(String responseTxt) { this.responseTxt = responseTxt; }
    public Date getResponseDate() { return responseDate; }
    public void setResponseDate(Date responseDate) { this.responseDate = responseDate; }
}
