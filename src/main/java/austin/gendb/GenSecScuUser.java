/*
 * Bean for one user row. GenTable turns each instance field into an scu_ column, so userEmail
 * becomes scu_user_email. It sets and reads those fields directly by reflection, so the getters
 * and setters play no part in storage. Every insert and update writes all fifteen fields,
 * including password and loggedIn, which has only a setter.
 */
package austin.gendb;

/** A user: a row of tsec_scu_user. */
public class GenSecScuUser {

    /**
     * The key that update and delete match on.
     */
    private int userId;
    private int companyId;
    private String username;
    private String password;
    private String firstName;
    private String lastName;
    private String userTitle;
    private String userPhone;
    private String userFax;
    private String userEmail;
    private String userAddress;
    private String notifyEmail;
    /**
     * The log-flag updates in the table class read this value through getLogFlag.
     */
    private int logFlag;
    /**
     * A full update writes this field too, so its value on the bean replaces the stored one.
     */
    private int loggedIn;
    /**
     * Stays true when the column is null, because GenTable leaves primitive fields untouched on
     * null. It is written as 1 or 0.
     */
    private boolean enabled = true;

    public GenSecScuUser() {
    }

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getUserTitle() { return userTitle; }
    public void setUserTitle(String userTitle) { this.userTitle = userTitle; }
    public String getUserPhone() { return userPhone; }
    public void setUserPhone(String userPhone) { this.userPhone = userPhone; }
    public String getUserFax() { return userFax; }
    public void setUserFax(String userFax) { this.userFax = userFax; }
    public String getUserEmail() { return userEmail; }
    public void setUserEmail(String userEmail) { this.userEmail = userEmail; }
    public String getUserAddress() { return userAddress; }
    public void setUserAddress(String userAddress) { this.userAddress = userAddress; }
    public String getNotifyEmail() { return notifyEmail; }
    public void setNotifyEmail(String notifyEmail) { this.notifyEmail = notifyEmail; }
    public int getLogFlag() { return logFlag; }
    public void setLogFlag(int logFlag) { this.logFlag = logFlag; }
    public void setLoggedIn(int loggedIn) { this.loggedIn = loggedIn; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
