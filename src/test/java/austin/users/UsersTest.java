/*
 * Checks the user administration pages through addUser, userId and USER_MAP from UsersWebTest. One
 * test adds, edits, lists and deletes a user, one shows that a blank username is refused, and one
 * logs in as a new user to change that user's own profile and settings.
 */
package austin.users;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Listing, adding, changing and deleting users. */
class UsersTest extends UsersWebTest {

    @Test
    void addEditListAndDeleteAUser() throws Exception {
        login();
        // The role id "1" is passed, and the view returned is both checked for the added message
        // and read for the new user's id.
        String view = addUser("jdoe", "1");
        assertTrue(view.contains("User jdoe was added."));
        String id = userId(view);
        // The profile change is posted with the id read from the add view, so it edits the user
        // just added.
        String saved = post(USER_MAP, "doit", "modify_usr_profile", "userIDField", id, "user_name", "jdoe", "last_name", "Doe",
            "first_name", "Jane", "email", "jane@acme.example").body();
        assertTrue(saved.contains("The profile of jdoe was saved."));
        assertTrue(saved.contains("value=\"Jane\""));
        String list = get("/administration/sec_users.jsp").body();
        assertTrue(list.contains(">jdoe</a>") && list.contains("jane@acme.example"));
        String deleted = post(USER_MAP, "doit", "ok_delete_user", "userIDField", id).body();
        assertTrue(deleted.contains("These users were deleted: jdoe."));
        // The page returned after the delete no longer links to jdoe.
        assertFalse(deleted.contains(">jdoe</a>"));
    }

    @Test
    void anEmptyUsernameIsRefused() throws Exception {
        login();
        String view = addUser(" ", "1");
        assertTrue(view.contains("The user was not added:<br>- The username must not be empty."));
        // No email ending "@acme.example'" appears in the list, which shows that the refused add
        // left no user behind.
        assertFalse(get("/administration/display_users.jsp").body().contains("@acme.example'"));
    }

    @Test
    void aUserEditsOwnProfileAndSettings() throws Exception {
        login();
        addUser("self", "1");
        // After this login the profile and settings requests are made as the new user, with the
        // password "pw" that addUser sets.
        loginAs("self", "pw");
        String profile = get("/administration/usr_profile.jsp").body();
        assertTrue(profile.contains("value=\"self\""));
        String settings = post("/administration/user_settings.jsp", "doit", "submit_edit", "timezone", "2", "USER_CONSOLE", "5",
            "locale", "en_US").body();
        assertTrue(settings.contains("Changes Saved"));
        String shown = get("/administration/user_settings.jsp?doit=view").body();
        // Timezone option 2 is shown as GMT+02:00, and the console value 5 shows up as ">5<".
        assertTrue(shown.contains("GMT+02:00"));
        assertTrue(shown.contains(">5<"));
    }
}
