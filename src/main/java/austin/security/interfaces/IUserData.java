package austin.security.interfaces;

/** The logged-in user and the company the user works on. */
public interface IUserData {
    int getUserId();
    String getUsername();
    int getCompanyId();
    /** Makes the session's company (and the company it works on) the one of the id. */
    void setCompanyId(int companyId) throws Exception;
    String getCompanyCode();
    int getLogFlag();
    int getEffCmpId();
    String getEffCmpCode();
    String getEffCmpName();
}
