package austin.users;

import austin.WebTest;

/** What the tests of users and roles share: adding users and roles as the administrator, logging in as another user. */
abstract class UsersWebTest extends WebTest {

    protected static final String USER_MAP = "/administration/sec_user_role_map.jsp";
    protected static final String ROLE = "/administration/role_security_access.jsp";

    /** Adds a user with the password "pw" and the roles; returns the user view shown. */
    protected String addUser(String username, String... roleIds) throws Exception {
        String[] form = {"doit", "add_new_user", "userIDField", "", "user_name", username, "last_name", "Last", "first_name", "First",
            "email", username + "@acme.example", "new_password", "pw", "confirm_password", "pw"};
        // Each role id adds a role_stat pair, so no ids gives a user without roles.
        String[] all = java.util.Arrays.copyOf(form, form.length + 2 * roleIds.length);
        for (int i = 0; i < roleIds.length; i++) {
            all[form.length + 2 * i] = "role_stat";
            all[form.length + 2 * i + 1] = roleIds[i];
        }
        return post(USER_MAP, all).body();
    }

    /** Adds a role; returns its id, read from the role page shown. */
    protected String addRole(String name) throws Exception {
        String page = post(ROLE, "doit", "add_new_role", "roleIDField", "-1", "mRoleName", name, "mRoleDesc", "Role " + name).body();
        // The new id is read from the role page shown. If it is absent, the page is put into the
        // error.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=roleIDField value='(\\d+)'").matcher(page);
        if (!m.find()) throw new AssertionError("no role added: " + page);
        return m.group(1);
    }

    /** The id of a user, read from the user view of the user's page. */
    protected static String userId(String userView) {
        // Here the id value is unquoted, unlike the role page's.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=userIDField value=(\\d+)").matcher(userView);
        if (!m.find()) throw new AssertionError("no user shown: " + userView);
        return m.group(1);
    }

    /**
     * Logs into company "acme". The page is returned unchecked.
     */
    protected String loginAs(String username, String password) throws Exception {
        return post("/utils/enterLogin.jsp", "doit", "chk_login", "username", username, "password", password,
            "company_code", "acme").body();
    }
}
