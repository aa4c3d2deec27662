/*
 * Builds, through the admin pages, a spec with attribute leaves, a hierarchy on it and attribute
 * collections of those leaves. It then drives two pages that use them: the view page, whose new
 * view gets a tab made and deleted, and the privileges page, where a role is given a collection,
 * listed and removed. Each page is a wizard kept in the session, posted in order of its sequence
 * numbers, so the posts must come in the order shown.
 */
package austin.access;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Views of a hierarchy with their tabs, and the access privileges of a role in a hierarchy. */
class HierarchyViewTest extends AccessWebTest {

    private static final String VIEW = "/administration/ctr_view.jsp";
    private static final String TABS = "/administration/ctg_tab_view.jsp";

    @Test
    void aViewWithItsTabsIsMadeAndDeleted() throws Exception {
        login();
        String tree = addHierarchy("Woods", addSpec("Wood", "grain", "hardness"), "grain");
        String grain = addCollection("Grains", "Wood", "grain");
        // The id of this second collection is not kept; the view saved below names only Grains.
        addCollection("Hardness", "Wood", "hardness");
        post(VIEW, "doit", "new_view", "container_id", tree, "sequence", "2");
        post(VIEW, "doit", "select_string_bean", "sequence", "3", "string_bean", "Grain only");
        // Only the CATEGORY_EDIT part gets a collection, with a permission letter; the bulk edit
        // and rich search parts are posted empty.
        String saved = post(VIEW, "doit", "ctr_view_save", "sequence", "4", "CATEGORY_EDIT_attribs", grain, "CATEGORY_EDIT_permissions", "E",
            "CATEGORY_BULK_EDIT_attribs", "", "CATEGORY_RICH_SEARCH_attribs", "").body();
        assertTrue(saved.contains("Hierarchy View successfully updated"));
        // The saved edit list must hold just Grains, with its permission letter shown in brackets.
        assertTrue(saved.contains("name='CATEGORY_EDIT_userList'><option value='" + grain + "'>Grains (E)</option></select>"));
        // The new view's id is read from the saved page for the tab and delete requests below.
        String view = find("name='ctg_view_id' value='(\\d+)'", saved);
        // Fields that every tab request shares; with() appends each request's own doit and values.
        String[] tab = {"container_type", "CATEGORY_TREE", "container_id", tree, "ctg_view_id", view, "ctg_sub_view_id", "1"};
        assertTrue(post(TABS, with(tab, "doit", "new")).body().contains("<option value='Grains'>Grains</option>"));
        // tab_id -1 is posted for a tab not yet saved, as the add helpers do for new roles and
        // groups; the tab takes the Grains collection.
        String tabs = post(TABS, with(tab, "doit", "save", "tab_id", "-1", "tab_name", "Main", "selected_attribs", "Grains")).body();
        assertTrue(tabs.contains("Tab save successful") && tabs.contains("return false'>Main</a>"));
        // The saved tab's id is read from its hidden field so the same tab can be deleted.
        String tabId = find("name='tab_pane_id' id='tab_pane_id_\\d+' value='(\\d+)'", tabs);
        // Deleting the only tab leaves the container with none.
        assertTrue(post(TABS, with(tab, "doit", "delete", "tab_id", tabId)).body().contains("No tabs defined for this container"));
        assertTrue(post(VIEW, "doit", "delete_view", "category_tree_name", "Woods", "viewid", view).body()
            .contains("Hierarchy View successfully deleted"));
    }

    @Test
    void aRoleIsGivenAndTakenPrivilegesInAHierarchy() throws Exception {
        login();
        String tree = addHierarchy("Stones", addSpec("Stone", "shine"), "shine");
        String shine = addCollection("Shines", "Stone", "shine");
        String role = addRole("Masons");
        String prv = "/administration/ctr_access_prv.jsp";
        // The privileges wizard takes the hierarchy, then the role, then the collection with its
        // permission letter; the third post saves.
        post(prv, "doit", "select_category_tree_hierarchy", "sequence", "1", "sb_category_tree_hierarchy", tree);
        post(prv, "doit", "select_selectrole", "sequence", "2", "sb_selectrole", role);
        assertTrue(post(prv, "doit", "save_access", "sequence", "3", "attribs", shine, "permissions", "V").body()
            .contains("Hierarchy Access Privileges successfully created"));
        String console = "/administration/ctr_access_console.jsp";
        // The console row shows hierarchy, role and collection with its letter in brackets, in
        // that order.
        assertTrue(get(console).body().contains("<td>Stones</td><td>Masons</td><td>Shines (V)"));
        assertTrue(post(console, "doit", "delete_access", "category_tree_id", tree, "roleid", role).body()
            .contains("Hierarchy Access Privileges successfully deleted"));
        assertFalse(get(console).body().contains("<td>Masons</td>"));
    }
}
