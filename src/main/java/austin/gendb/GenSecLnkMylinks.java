package austin.gendb;

import java.util.Date;

/**
 * A link a user keeps in "my links": "pageKey[|query|title]", and when it was added; a row of
 * tsec_lnk_mylinks.
 */
public class GenSecLnkMylinks {

    private int companyId;
    private int userId;
    /**
     * Stored as "pageKey[|query|title]"; the table class deletes a link only by this exact string.
     */
    private String link;
    /**
     * When the link was added; a user's links are listed in this order.
     */
    private Date date;

    public GenSecLnkMylinks() {
    }

    public GenSecLnkMylinks(int companyId, int userId, String link, Date date) {
        this.companyId = companyId;
        this.userId = userId;
        this.link = link;
        this.date = date;
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getLink() { return link; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
}
