package austin.security.interfaces;

/** Logs a session's user in and tells whether the session is logged in. */
public interface ISecurityAuthenticationHandler {

    /** Checks the credentials; isValid tells the outcome. */
    void validate(String username, String password, String companyCode) throws Exception;

    /**
     * The result of the last validate call, which reports its outcome through this.
     */
    boolean isValid();

    /**
     * Makes the company with this code the one the user works on, for users of company 1; false
     * when it is not made so.
     */
    boolean setEffCmpUsingCode(String companyCode) throws Exception;

    /** The data of a user of a company, or null. */
    IUserData getUserData(int userId, int companyId) throws Exception;

    /** The data of a user, or null. */
    IUserData getUserProfile(int userId) throws Exception;
}
