package austin.security.interfaces;

/** The logged-in user and the company the user works on. */
public interface IUserData {
    int getUserId();
    String getUsername();
    int getCompanyId();
    String getCompanyCode();
    int getLogFlag();
    int getEffCmpId();
    String getEffCmpCode();
    String getEffCmpName();
}
