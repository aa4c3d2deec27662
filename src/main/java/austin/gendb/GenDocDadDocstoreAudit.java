/*
 * Bean for one access record: company, document path, kind of access, when it happened and which
 * user made it. GenDocDadDocstoreAuditTable inserts these and reads them back by company and path.
 */
package austin.gendb;

import java.util.Date;

/** One access to a document of the document store: a row of tdoc_dad_docstore_audit. */
public class GenDocDadDocstoreAudit {

    private int id;
    private int cmpId;
    private String docPath;
    private String type;
    /**
     * The getter and setter keep and return the same Date object, so a caller who changes it after
     * setDate also changes this bean.
     */
    private Date date;
    private int userId;

    public GenDocDadDocstoreAudit() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCmpId() { return cmpId; }
    public void setCmpId(int cmpId) { this.cmpId = cmpId; }
    public String getDocPath() { return docPath; }
    public void setDocPath(String docPath) { this.docPath = docPath; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
}
