/*
 * Checks that the screens and system-wide actions granted to a role decide what that role's users
 * may see. grantScreens posts the screen-access form for a role with the main frame, the
 * enterprise and System Administrator menu objects and any extra screen objects checked, so a call
 * with no screens leaves only those three. Each test adds a role and a user as the administrator,
 * then uses a second AccessTest instance to log in as that user while this one stays logged in as
 * the administrator. A change to a role is checked only after that user logs in again.
 */
package austin.users;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The screens and the system-wide actions granted to a role, which the pages obey at the next login. */
class AccessTest extends UsersWebTest {

    private static final String SCREENS = "/administration/edit_screen_access_popup.jsp";
    /**
     * Pages that refuse a user show this text, and the tests look for it in the page body.
     */
    private static final String NO_PRIVILEGE = "You do not have privilege to access this page.";

    /** Makes the main frame, the System Administrator menu and these screens those of the role. */
    private String grantScreens(String role, String... screens) throws Exception {
        String[] form = {"doit", "ok_edit_role", "doit2", "popup", "role_id", role, "screen_access_shown", "true",
            "obg_cb_1_PAGE_OBJ_MENU_RIGHT_PANE__view", "on", "obg_cb_1_PAGE_OBJ_TRIGO_ENTERPRISE__view", "on",
            "obg_cb_1_PAGE_OBJ_SYSTEM_ADMINISTRATOR__view", "on"};
        // copyOf leaves two empty slots per screen, and the loop fills them with a name and "on";
        // "PAGE_OBJ_ADM_SEC_ROLES" becomes "obg_cb_1_PAGE_OBJ_ADM_SEC_ROLES__view" and "on".
        String[] all = java.util.Arrays.copyOf(form, form.length + 2 * screens.length);
        for (int i = 0; i < screens.length; i++) {
            all[form.length + 2 * i] = "obg_cb_1_" + screens[i] + "__view";
            all[form.length + 2 * i + 1] = "on";
        }
        return post(SCREENS, all).body();
    }

    @Test
    void aNewUserSeesOnlyTheScreensOfItsRole() throws Exception {
        login();
        String role = addRole("Auditors");
        assertTrue(grantScreens(role, "PAGE_OBJ_ADM_SEC_ROLES").contains("The screens of the role were updated."));
        addUser("auditor", role);

        AccessTest auditor = new AccessTest();
        auditor.loginAs("auditor", "pw");
        String main = auditor.get("/utils/trigoMain.jsp").body();
        // The menu buttons and items are checked in the script of the main frame, which lists only
        // what the role grants.
        assertTrue(main.contains("new MenuButton('System Administrator'"));
        assertFalse(main.contains("new MenuButton('Product Manager'"));
        assertTrue(main.contains("new RPMI('Roles', '/administration/sec_roles.jsp'"));
        assertFalse(main.contains("new RPMI('Users', '/administration/sec_users.jsp'"));
        assertFalse(auditor.get("/administration/sec_roles.jsp").body().contains(NO_PRIVILEGE));
        // consoles.jsp was never granted, so it is refused even though sec_roles.jsp opens.
        assertTrue(auditor.get("/administration/consoles.jsp").body().contains(NO_PRIVILEGE));

        // A call with no screens removes the roles screen again, and the user's next login no
        // longer reaches it.
        grantScreens(role);
        auditor.loginAs("auditor", "pw");
        assertTrue(auditor.get("/administration/sec_roles.jsp").body().contains(NO_PRIVILEGE));
    }

    @Test
    void theCatalogPopupsSendAUserWithoutTheirScreensAway() throws Exception {
        login();
        String role = addRole("Lookers");
        grantScreens(role);
        addUser("looker", role);
        AccessTest looker = new AccessTest();
        looker.loginAs("looker", "pw");
        assertTrue(looker.get("/cyvaro/cat_item_list_popup.jsp").body().contains(NO_PRIVILEGE));
    }

    @Test
    void systemWideActionsGrantedToARoleAreObeyed() throws Exception {
        login();
        String role = addRole("Keepers");
        String page = post("/administration/edit_system_wide_access.jsp", "doit", "obg_save", "obg_name", "Default",
            "new_role", role, "obg_cb_new_Screen__view", "on").body();
        assertTrue(page.contains("System-wide access successfully updated."));
        assertTrue(page.contains("name=obg_cb_" + role + "_Screen__view checked"));
        addUser("keeper", role);
        AccessTest keeper = new AccessTest();
        keeper.loginAs("keeper", "pw");
        String users = keeper.get("/administration/sec_users.jsp").body();
        assertFalse(users.contains(NO_PRIVILEGE));
        // The keeper may open the users list but is not given the button that adds a new user.
        assertFalse(users.contains("onclick='new_user(); return false'"));
    }
}
