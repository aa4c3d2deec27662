/*
 * Wraps a stored user row and its company row for IUserData readers: user values come from the
 * user row, and the company code and name from the company row. The effective company is always
 * the user's own, and setCompanyId is refused.
 */
package austin.security;

import austin.gendb.GenSecCmpCompany;
import austin.gendb.GenSecScuUser;
import austin.security.interfaces.IUserData;

/** The data of a stored user, with the user's company, as the pages read it. */
public class UserData implements IUserData {

    /**
     * Must not be null, because the getters call it without a check; company may be null, and its
     * getters then return null.
     */
    private final GenSecScuUser user;
    private final GenSecCmpCompany company;

    public UserData(GenSecScuUser user, GenSecCmpCompany company) {
        this.user = user;
        this.company = company;
    }

    public int getUserId() { return user.getUserId(); }
    public String getUsername() { return user.getUsername(); }
    /**
     * Read from the user row, not from company, so it stays set when the company row is null.
     */
    public int getCompanyId() { return user.getCompanyId(); }
    /** Only the session's own user moves to another company (SecurityContext). */
    public void setCompanyId(int companyId) {
        // Every call throws, so readers of stored users cannot move them to another company.
        throw new UnsupportedOperationException("the data of a stored user keep its company");
    }

    public String getCompanyCode() { return company == null ? null : company.getCompanyCode(); }
    public int getLogFlag() { return user.getLogFlag(); }
    /**
     * A stored user has no separate effective company, so the effective id, code and name are
     * those of the user's own company.
     */
    public int getEffCmpId() { return getCompanyId(); }
    public String getEffCmpCode() { return getCompanyCode(); }
    public String getEffCmpName() { return company == null ? null : company.getCompanyName(); }
    public String getFirstName() { return user.getFirstName(); }
    public String getLastName() { return user.getLastName(); }
    public String getUserTitle() { return user.getUserTitle(); }
    public String getUserEmail() { return user.getUserEmail(); }
    public String getUserAddress() { return user.getUserAddress(); }
    public String getUserPhone() { return user.getUserPhone(); }
    public String getUserFax() { return user.getUserFax(); }
    public String getCompanyName() { return company == null ? null : company.getCompanyName(); }
    public String getCompanyDir() { return company == null ? null : company.getCompanyCode(); }
}
