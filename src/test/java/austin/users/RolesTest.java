/*
 * Tests the role administration pages. A role added through addRole is renamed, listed and
 * deleted; a role is given to a user and taken away again; and a role is refused deletion while a
 * user holds it. The last test runs two logged-in clients at once against the role page and checks
 * that each answer matches its own request.
 */
package austin.users;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Roles: adding, listing, renaming and deleting them, and the users given a role. */
class RolesTest extends UsersWebTest {

    @Test
    void addRenameListAndDeleteARole() throws Exception {
        login();
        // The ids returned by addRole and addUser are fed into the later posts.
        String id = addRole("Editors");
        String renamed = post(ROLE, "doit", "ok_edit_role", "roleIDField", id, "obg_id", "1", "mRoleName", "Writers",
            "mRoleDesc", "They write").body();
        assertTrue(renamed.contains("Updated the access of the role."));
        assertTrue(get("/administration/sec_roles.jsp").body().contains(">Writers</a>"));
        // Deleting needs both the id and the role's current name, which by now is the new one.
        String deleted = post(ROLE, "doit", "ok_delete_role", "roleIDField", id, "roleNameField", "Writers").body();
        assertTrue(deleted.contains("Deleted the role: Writers."));
        assertFalse(get("/administration/sec_roles.jsp").body().contains(">Writers</a>"));
    }

    @Test
    void usersAreGivenARoleAndTakenFromIt() throws Exception {
        login();
        String role = addRole("Readers");
        // The user is first made with role 1, and its id is read from the answer.
        String user = userId(addUser("reader", "1"));
        assertTrue(post(USER_MAP, "doit", "modify_user_roles", "userIDField", user, "role_stat", role).body()
            .contains("The roles of reader were saved."));
        String list = post("/administration/display_users_for_role.jsp", "role_id", role).body();
        assertTrue(list.contains(">reader</a>"));
        String removed = post("/administration/role_controller.jsp", "doit", "delete_users_for_role", "role_id", role,
            "user_chkbox", user + "#reader").body();
        assertTrue(removed.contains("The role was deleted for the selected users successfully."));
        assertFalse(removed.contains(">reader</a>"));
    }

    @Test
    void aRoleGivenToUsersIsNotDeleted() throws Exception {
        login();
        String role = addRole("Busy");
        addUser("busy", role);
        // The user still holds the role, so the delete is refused and the role stays listed.
        assertTrue(post(ROLE, "doit", "ok_delete_role", "roleIDField", role, "roleNameField", "Busy").body()
            .contains("Problem deleting the role: Busy."));
        assertTrue(get("/administration/sec_roles.jsp").body().contains(">Busy</a>"));
    }

    @Test
    void twoUsersLoadingTheRolePageAtOnceEachSeeTheirOwnStep() throws Exception {
        login();
        // A second instance logs in on its own, which gives two separate sessions.
        RolesTest other = new RolesTest();
        other.login();
        java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newFixedThreadPool(2);
        // Runs twenty rounds, each sending a new_role load from this client and an edit_role load
        // of role 1 from the other in parallel on two threads; each answer must show its own
        // request's heading and not the other one's.
        for (int i = 0; i < 20; i++) {
            java.util.concurrent.Future<String> added = pool.submit(() -> post(ROLE, "doit", "new_role").body());
            java.util.concurrent.Future<String> shown = pool.submit(() -> other.post(ROLE, "doit", "edit_role", "roleIDField", "1",
                "roleNameField", "Admin", "obg_id", "1").body());
            assertTrue(added.get().contains("Role info for new role") && shown.get().contains("Role info for role 'Admin'"));
        }
        // The pool is shut down only after every round's futures have been awaited.
        pool.shutdown();
    }
}
