package austin.security.interfaces;

/** A user: the logged-in one, with the company the user works on, or another one. */
public interface IUserData {
    int getUserId();
    String getUsername();
    /**
     * The user's own company; getEffCmpId is the one the user works on and can differ.
     */
    int getCompanyId();
    /** Makes the session's company (and the company it works on) the one of the id. */
    void setCompanyId(int companyId) throws Exception;
    String getCompanyCode();
    int getLogFlag();
    /**
     * Differs from getCompanyId after setEffCmpUsingCode, which only users of company 1 can use.
     */
    int getEffCmpId();
    String getEffCmpCode();
    String getEffCmpName();
    String getFirstName();
    String getLastName();
    String getUserTitle();
    String getUserEmail();
    String getUserAddress();
    String getUserPhone();
    String getUserFax();

    /** The name of the user's own company. */
    String getCompanyName();

    /** The folder of the user's company (its code), which its files are kept under. */
    String getCompanyDir();
}
