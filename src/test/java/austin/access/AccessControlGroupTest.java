/*
 * Drives the access control group pages over HTTP as the seeded administrator. One test makes a
 * role and a group with two actions, edits the group down to one action under a new name, then
 * deletes it. The other checks the two cases where a delete is refused. Both run against the one
 * server and data folder that WebTest starts once and keeps for every test.
 */
package austin.access;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Access control groups: made with a role's actions in them, edited, listed and deleted. */
class AccessControlGroupTest extends AccessWebTest {

    private static final String CONSOLE = "/administration/access_control_group_console.jsp";

    @Test
    void createEditAndDeleteAGroup() throws Exception {
        login();
        String role = addRole("Shoe editors");
        String obg = addGroup("Shoes", role, "Catalog__view_items", "Catalog__modify_items");
        // Opening the group for editing must show the modify box checked under this role, which
        // confirms addGroup's obg_cb_new_ fields were saved for it.
        assertTrue(post(EDIT_ACG, "doit", "edit_obg", "obg_id", obg).body()
            .contains("name=obg_cb_" + role + "_Catalog__modify_items checked>"));
        // Only the view box is posted; an unchecked box is simply absent from a form post, so
        // saving drops modify_items and renames the group to Boots.
        String saved = post(EDIT_ACG, "doit", "obg_save", "doit2", "edit_obg", "obg_id", obg, "obg_name", "Boots", "obg_desc", "d",
            "obg_cb_" + role + "_Catalog__view_items", "on").body();
        // The save page reports each action taken per role, and the modify box then comes back
        // unchecked.
        assertTrue(saved.contains("Role Shoe editors: taken Catalog__modify_items."));
        assertTrue(saved.contains("name=obg_cb_" + role + "_Catalog__modify_items>"));
        assertTrue(get(CONSOLE).body().contains(">Boots</a>"));
        assertTrue(post(CONSOLE, "doit", "delete_obg", "obg_id", obg).body().contains("Access Control Group Boots successfully deleted."));
        assertFalse(get(CONSOLE).body().contains(">Boots</a>"));
    }

    @Test
    void theDefaultGroupAndAGroupHoldingDocumentsStay() throws Exception {
        login();
        // Group 1 is the default one, which the console refuses to delete.
        assertTrue(post(CONSOLE, "doit", "delete_obg", "obg_id", "1").body().contains("The default Access Control Group cannot be deleted."));
        String obg = addGroup("Held", addRole("Holders"), "DocStore__view_files");
        // The document is added first and only then put into the group, so the refusal can count
        // it as an object still held.
        post("/administration/edit_doc_access.jsp", "doit", "submit_add", "doc_path", "/held/a.txt");
        post("/administration/edit_doc_access.jsp", "doit", "submit_edit", "doc_path", "/held/a.txt", "object_group_id", obg);
        assertTrue(post(CONSOLE, "doit", "delete_obg", "obg_id", obg).body().contains("still holds 1 objects"));
    }
}
