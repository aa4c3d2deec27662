package austin.gendb;

import java.util.Date;

/** A page a user opened, when activity logging is on for the user: a row of tsec_log_useractivity. */
public class GenSecLogUseractivity {

    private int userId;
    private int companyId;
    /**
     * There is no setter for the page in this class; the four-argument constructor sets it.
     */
    private int pageId;
    /**
     * When the page was opened; the table class lists a user's visits newest first by it.
     */
    private Date date;

    public GenSecLogUseractivity() {
    }

    public GenSecLogUseractivity(int userId, int companyId, int pageId, Date date) {
        this.userId = userId;
        this.companyId = companyId;
        this.pageId = pageId;
        this.date = date;
    }

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getPageId() { return pageId; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
}
