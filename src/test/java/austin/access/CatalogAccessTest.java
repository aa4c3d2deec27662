/*
 * Drives the catalog pages over HTTP as the administrator and, in two tests, as a second logged-in
 * user, then reads the item screen's HTML for the input fields named node_<id> of each attribute.
 * Before each test, setup builds a two-attribute spec, a hierarchy, a catalog and one collection
 * per attribute, and reads both attributes' field ids from the add-item screen. Views, groups and
 * access privileges are then posted through their wizard pages in each page's sequence order. The
 * screen is fetched again to see which fields are present, read-only or absent.
 */
package austin.access;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A catalog's views and the privileges of a role in it, as the item screen shows them: a view made
 * on the view page shows only its attributes; a role whose group no longer grants it the catalog's
 * modify action sees the items only; a role's access privileges narrow the attributes it sees.
 */
class CatalogAccessTest extends AccessWebTest {

    /**
     * Static, so it keeps counting across every test instance: the first setup names its records
     * Boot1, the second Boot2, and no test reuses an earlier test's names.
     */
    private static int count;

    /**
     * Base name of this test's records; the spec, collections, role, group and user names are all
     * built from it.
     */
    private String n;
    /**
     * Ids kept as strings because they are only spliced into URLs, form fields and patterns.
     */
    private String ctg;
    private String ctr;
    private String sku;
    private String color;
    private String colors;
    private String skus;

    @BeforeEach
    void catalog() throws Exception {
        login();
        // Pre-increment, so the first test gets Boot1.
        n = "Boot" + (++count);
        // The attributes are listed sku first, so sku is the first field on the item screen.
        String spec = addSpec(n, "sku", "color");
        ctr = addHierarchy(n + "Styles", spec, "sku");
        ctg = addCatalog(n + "Wear", spec, ctr);
        skus = addCollection(n + "Skus", n, "sku");
        colors = addCollection(n + "Colors", n, "color");
        get("/cyvaro/catalog_detail.jsp?catalog_id=" + ctg);
        // Both fields are empty on the add screen, so the first empty node_ field found is sku's.
        String screen = itemScreen("doit=add_item");
        sku = find("name='node_(\\d+)' value=''", screen);
        // The second search starts 10 characters into sku's own field name ("name='node" is 10
        // characters), so it skips sku's field and finds color's.
        color = find("name='node_(\\d+)' value=''", screen.substring(screen.indexOf("name='node_" + sku + "'") + 10));
    }

    private String itemScreen(String query) throws Exception {
        // Adds the catalog and hierarchy ids, so callers pass only the action; the editor instance
        // copies ctg and ctr for this reason.
        return get("/cyvaro/cat_add_mod_item.jsp?" + query + "&catalog_id=" + ctg + "&ctr_id=" + ctr).body();
    }

    /** Makes a view of the catalog showing the collections (ids, comma-separated) in the item screen, each V or E; returns its id. */
    private String view(String name, String attribs, String permissions) throws Exception {
        String page = "/administration/ctg_view.jsp";
        // The view wizard's steps must come in order: open a new view for the catalog, name it at
        // step 3, save it at step 4.
        post(page, "doit", "new_view", "catalog_id", ctg);
        post(page, "doit", "select_string_bean", "sequence", "3", "string_bean", name);
        // attribs and permissions pair up by position; for example, "c,s" with "V,E" makes c
        // view-only and s editable.
        String saved = post(page, "doit", "ctg_view_save", "sequence", "4", "ITEM_EDIT_attribs", attribs, "ITEM_EDIT_permissions", permissions)
            .body();
        // Checked before the id is parsed, so a failed save shows up as this assertion rather than
        // as a failed find.
        assertTrue(saved.contains("Catalog View successfully updated"));
        return find("name='ctg_view_id' value='(\\d+)'", saved);
    }

    @Test
    void aViewShowsOnlyItsAttributesInTheItemScreen() throws Exception {
        // A view holding only the color collection, editable.
        String screen = itemScreen("doit=add_item&ctg_view_id=" + view("Colors only", colors, "E"));
        assertTrue(screen.contains("name='node_" + color + "'"));
        assertFalse(screen.contains("name='node_" + sku + "'"));
        // Without the view the sku field is back, so the view did not change the catalog's own
        // screen.
        assertTrue(itemScreen("doit=add_item").contains("name='node_" + sku + "'"));
    }

    @Test
    void aDefaultViewChosenInTheConsoleIsSearchedForItsAttributesWithTheirTab() throws Exception {
        String view = view("Looks", colors + "," + skus, "E,E");
        // Shared tab form; each post below adds its own tab name and attribute collection to it
        // through with.
        String[] tab = {"container_type", "CATALOG", "container_id", ctg, "ctg_view_id", view, "ctg_sub_view_id", "0", "doit", "save",
            "tab_id", "-1"};
        post("/administration/ctg_tab_view.jsp", with(tab, "tab_name", "Paint", "selected_attribs", n + "Colors"));
        post("/administration/ctg_tab_view.jsp", with(tab, "tab_name", "Keys", "selected_attribs", n + "Skus"));
        // Making the view the catalog's default is confirmed by its option coming back selected.
        assertTrue(post("/cyvaro/ctg_console.jsp", "doit", "def_view", "catalog_id", ctg, "viewid", view).body()
            .contains("<option value='" + view + "' selected>Looks</option>"));
        // The data entry screen links to the default view.
        assertTrue(post("/cyvaro/item_data_entry.jsp", "doit", "add_items_in_data_entry", "catalog_id", ctg, "category_tree_id", ctr,
            "category_id", "-3", "count", "1").body().contains("?viewId=" + view + "&containerType=CATALOG"));
        String found = text(get("/cyvaro/data_entry_view_search.jsp?doit=search&searchStr=COL&containerType=CATALOG&viewId=" + view).body());
        // Searching "COL" must match the color attribute only, listed under its tab Paint.
        assertTrue(found.contains("(Found 1 matches)") && found.contains("Paint " + n + " color"), found);
    }

    @Test
    void aViewShowsItsViewOnlyAttributesReadOnlyAndNoneOfAnotherSpec() throws Exception {
        // color is V and shows disabled; sku is E and stays editable.
        String screen = itemScreen("doit=add_item&ctg_view_id=" + view("Colors seen", colors + "," + skus, "V,E"));
        assertTrue(screen.contains("name='node_" + color + "' value='' disabled>") && screen.contains("name='node_" + sku + "' value=''>"));
        addSpec(n + "Other", "weight");
        String weights = addCollection(n + "Weights", n + "Other", "weight");
        // A view whose only collection belongs to another spec shows no attribute fields at all.
        assertFalse(itemScreen("doit=add_item&ctg_view_id=" + view("Weights", weights, "E")).contains("name='node_"));
    }

    @Test
    void aRoleLosingTheModifyActionOnlyViewsTheItems() throws Exception {
        // Added as the administrator with S-1 and red, so the later view-only screen has a value
        // to show.
        String item = find("Item (\\d+) was added", post("/cyvaro/cat_add_mod_item.jsp", "doit", "submit_add_item", "catalog_id", ctg,
            "ctr_id", ctr, "node_" + sku, "S-1", "node_" + color, "red").body());
        String role = addRole(n + "Editors");
        String obg = addGroup(n + "Group", role, "Catalog__view_items", "Catalog__modify_items");
        String map = "/administration/map_object_to_access_control_group.jsp";
        // The three steps pick the object type, the catalog and the group that grants the role its
        // catalog actions.
        post(map, "doit", "select_selectobjecttype", "sequence", "1", "sb_selectobjecttype", "3");
        post(map, "doit", "select_selectobject", "sequence", "2", "sb_selectobject", ctg);
        assertTrue(post(map, "doit", "select_selectobjectgroup", "sequence", "3", "sb_selectobjectgroup", obg).body()
            .contains("successfully mapped to Access Control Group"));
        // Gives the role Screen__view in the Default group.
        post("/administration/edit_system_wide_access.jsp", "doit", "obg_save", "obg_name", "Default", "new_role", role,
            "obg_cb_new_Screen__view", "on");
        addUser(n.toLowerCase(), role);
        // A second instance is a separate session, and JUnit runs @BeforeEach only on instances it
        // creates itself, so setup does not run here; the copied ids stand in for it.
        CatalogAccessTest editor = new CatalogAccessTest();
        editor.ctg = ctg;
        editor.ctr = ctr;
        editor.loginAs(n.toLowerCase());
        editor.get("/cyvaro/catalog_detail.jsp?catalog_id=" + ctg);
        assertTrue(editor.itemScreen("doit=modify_item&item_id=" + item).contains("Modify Item"));

        // Re-saving the group with only view_items checked takes the modify action from the role.
        post(EDIT_ACG, "doit", "obg_save", "doit2", "edit_obg", "obg_id", obg, "obg_name", n + "Group", "obg_desc", "",
            "obg_cb_" + role + "_Catalog__view_items", "on");
        editor.loginAs(n.toLowerCase());
        editor.get("/cyvaro/catalog_detail.jsp?catalog_id=" + ctg);
        String viewed = editor.itemScreen("doit=modify_item&item_id=" + item);
        assertTrue(viewed.contains("View Item") && viewed.contains("name='node_" + color + "' value='red' disabled"));
        // Until access privileges are set, the role still sees every attribute.
        assertTrue(viewed.contains("name='node_" + sku + "'"));

        String prv = "/administration/ctg_access_prv.jsp";
        post(prv, "doit", "edit_access", "catalogid", ctg, "roleid", role, "rolename", n + "Editors");
        // Privileges listing only the color collection, view-only.
        assertTrue(post(prv, "doit", "save_access", "sequence", "3", "attribs", colors, "permissions", "V").body()
            .contains("Catalog Access Privileges successfully created"));
        editor.loginAs(n.toLowerCase());
        editor.get("/cyvaro/catalog_detail.jsp?catalog_id=" + ctg);
        // With privileges set, the sku field drops off the screen.
        assertFalse(editor.itemScreen("doit=modify_item&item_id=" + item).contains("name='node_" + sku + "'"));
    }

    @Test
    void aRoleThatCannotViewTheCatalogIsNotGivenItsAccessPrivilegesToEdit() throws Exception {
        String role = addRole(n + "Clerks");
        // This role gets only screen viewing and no group on the catalog.
        post("/administration/edit_system_wide_access.jsp", "doit", "obg_save", "obg_name", "Default", "new_role", role,
            "obg_cb_new_Screen__view", "on");
        addUser(n.toLowerCase(), role);
        String prv = "/administration/ctg_access_prv.jsp";
        post(prv, "doit", "edit_access", "catalogid", ctg, "roleid", role, "rolename", n + "Clerks");
        // The administrator can still save privileges for the role; the clerk's pages below must
        // not offer them.
        post(prv, "doit", "save_access", "sequence", "3", "attribs", colors, "permissions", "V");
        CatalogAccessTest clerk = new CatalogAccessTest();
        clerk.loginAs(n.toLowerCase());
        assertFalse(clerk.get("/administration/ctg_access_console.jsp").body().contains("editctgaccessprv_webaction(document"));
        // Posting the editor's action directly does not open the editor either.
        assertFalse(clerk.post(prv, "doit", "edit_access", "catalogid", ctg, "roleid", role, "rolename", n + "Clerks").body()
            .contains("Catalog Access Privileges Editor"));
    }
}
