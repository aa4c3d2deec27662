/*
 * Tests lookup tables and saved selections through their pages. The helpers build a lookup spec
 * with a code key and a label through the spec tree steps, make a lookup table of it with the
 * three-step add wizard, and find a table's id on the console. Each test chains them before
 * working on that table. Deleting a table is only scheduled as a job, so the test polls the
 * console until the row is gone. Selections are checked by inserting a row directly and then
 * reading the console and the left-pane server.
 */
package austin.lookups;

import austin.WebTest;
import austin.db.Database;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Lookup tables: made of a lookup spec on the add page, listed and deleted (by a job) on the
 * console; the saved selections of items, in their console and in the selection server of the left pane.
 */
class LookupTablesTest extends WebTest {

    static final String ADD = "/cyvaro/lkp_add.jsp";
    static final String MAIN = "/cyvaro/lkp_main.jsp";

    /** Builds a lookup spec whose key is "code", with a "label"; returns its id. */
    String lookupSpec(String name) throws Exception {
        String tree = "/cyvaro/spec_tree.jsp";
        // Each post is one wizard step in order: a new spec, the type LOOKUP_SPEC at sequence 1,
        // then the name at sequence 2.
        post(tree, "doit", "new");
        post(tree, "doit", "select_selectspectype", "sequence", "1", "sb_selectspectype", "LOOKUP_SPEC");
        post(tree, "doit", "select_selectspecname", "sequence", "2", "spec_name", name);
        post(tree, "doit", "new_node", "node_path", name, "spec_form", "1", "detail_path", name);
        // Node names travel with the post that follows the node's creation: code with this post,
        // and label with the set_pk step that makes code the key.
        post(tree, "doit", "new_node", "node_path", name, "spec_form", "1", "detail_path", name + "/New_Node", "node_name", "code");
        post(tree, "doit", "set_pk", "node_path", name + "/code", "spec_form", "1", "detail_path", name + "/New_Node", "node_name", "label");
        assertTrue(post(tree, "doit", "save_spec", "spec_form", "1", "detail_path", name + "/label", "spec_name", name).body()
            .contains("Spec " + name + " saved"));
        // The spec id is the value of the option whose text is the spec name on the view page.
        Matcher m = Pattern.compile("value='(\\d+)'>" + name + "<").matcher(get("/cyvaro/view_spec.jsp").body());
        assertTrue(m.find());
        return m.group(1);
    }

    /** Makes a lookup table of a spec on the add page; returns the page. */
    String lookupTable(String specId, String name) throws Exception {
        post(ADD, "doit", "new");
        // Steps 1 to 3 choose the type, the spec and the name. Only the last step's page carries
        // the created or refused message.
        post(ADD, "doit", "select_selectlookuptabletype", "sequence", "1", "sb_selectlookuptabletype", "LOOKUP_SINGLE_STRING");
        post(ADD, "doit", "select_selectlookuptablespec", "sequence", "2", "sb_selectlookuptablespec", specId);
        return post(ADD, "doit", "select_selectlookuptablename", "sequence", "3", "sel_lookup_table_name", name).body();
    }

    /** The id of a lookup table on the console. */
    String idOf(String name) throws Exception {
        // Requires the id cell to be followed directly by the cell holding exactly the name, so
        // the name appearing elsewhere on the page cannot match.
        Matcher m = Pattern.compile("value='(\\d+)'></td><td >" + name + "<").matcher(get(MAIN).body());
        assertTrue(m.find(), name + " is listed");
        return m.group(1);
    }

    @Test
    void lookupTableIsMadeListedRefusedTwiceAndDeleted() throws Exception {
        login();
        String spec = lookupSpec("Sizes");
        assertTrue(lookupTable(spec, "SizeTable").contains("The Lookup Table [SizeTable] was created successfully."));
        // Repeating the name is refused with the duplicate message instead of creating a second
        // table.
        assertTrue(lookupTable(spec, "SizeTable").contains("Another Lookup Table or Catalog exists with the name [SizeTable]."));
        String id = idOf("SizeTable");
        // Each row's version drop-down starts on the option 999999999, labelled Current version.
        assertTrue(get(MAIN).body().contains("<select class='form' name='version_id_0'><option value='999999999' selected>Current version"));
        assertTrue(post(MAIN, "doit", "delete", "lkp_id", id).body().contains("Your request for lookup table delete has been scheduled."));
        String page = get(MAIN).body();
        // Up to 40 polls, 250 ms apart (about 10 seconds), for the scheduled delete to remove the
        // row.
        for (int i = 0; i < 40 && page.contains(">SizeTable<"); i++) {
            Thread.sleep(250);
            page = get(MAIN).body();
        }
        assertFalse(page.contains(">SizeTable<"), page);
        assertTrue(get("/cyvaro/lkp_parent.jsp").body().contains("Lookup Table Console"));
    }

    @Test
    void rangeLookupTableIsMadeOnASpecWithAStringKey() throws Exception {
        login();
        String spec = lookupSpec("Widths");
        post(ADD, "doit", "new");
        post(ADD, "doit", "select_selectlookuptabletype", "sequence", "1", "sb_selectlookuptabletype", "LOOKUP_STRING_RANGE");
        post(ADD, "doit", "select_selectlookuptablespec", "sequence", "2", "sb_selectlookuptablespec", spec);
        assertTrue(post(ADD, "doit", "select_selectlookuptablename", "sequence", "3", "sel_lookup_table_name", "WidthRanges").body()
            .contains("The Lookup Table [WidthRanges] was created successfully."));
        idOf("WidthRanges");
    }

    @Test
    void savedSelectionIsListedInConsoleAndLeftPaneAndDeleted() throws Exception {
        login();
        lookupTable(lookupSpec("Shades"), "ShadeTable");
        // The table's console id is used as the catalog id by the selection row and the item pages
        // below.
        String ctg = idOf("ShadeTable");
        // the row the advanced selection page (another area's) saves
        try (Connection c = Database.getConnection(); Statement st = c.createStatement()) {
            // The fixed id 990001 is the one the left-pane check and the delete post use. The rule
            // is a SQL fragment matching item keys that start with d, with its quotes doubled
            // inside the literal.
            st.execute("insert into tctg_sel_selection (sel_selection_id, sel_company_id, sel_catalog_id, sel_category_tree_id, sel_name,"
                + " sel_rule, sel_type, sel_hidden, sel_object_group_id) values (990001, 1, " + ctg + ", -1, 'Dark shades',"
                + " 'itm.itm_primary_key like ''d%''', 'DYNAMICSELECTION', 'N', 1)");
        }
        String console = get("/cyvaro/selections_console.jsp").body();
        assertTrue(console.contains(">Dark shades</a></td><td>ShadeTable</td><td>Advanced selection</td>"), console);
        String pane = get("/utils/selectionServer.jsp").body();
        // The left-pane script escapes quotes with backslashes, hence the \\' in the expected
        // text.
        assertTrue(pane.contains("new Selection(990001, " + ctg + ",  -1,  999999999, \\'Dark shades\\',  \\'DYNAMICSELECTION\\'"), pane);
        assertTrue(get("/js/selectionsModule.jsp").body().contains("SelectionsModule.prototype = new Module();"));
        assertTrue(post("/cyvaro/selections_console.jsp", "doit", "del_sel", "selection_id", "990001").body()
            .contains("The selection [Dark shades] was deleted."));
        // After the delete, the selection server must no longer list the selection.
        assertFalse(get("/utils/selectionServer.jsp").body().contains("Dark shades"));
    }

    /** The value of the first match of a pattern's group. */
    @Test
    void popupServesTheRowsAndItsSearchListsExactlyTheMatchingOnes() throws Exception {
        login();
        lookupTable(lookupSpec("Colors"), "ColorTable");
        String ctg = idOf("ColorTable");
        // rows entered as items on the catalogs' data entry screen
        String screen = post("/cyvaro/item_data_entry.jsp", "doit", "add_items_in_data_entry", "catalog_id", ctg, "category_tree_id", "-1",
            "category_id", "-3", "count", "1").body();
        String type = find("name=type value='([^']+)'", screen);
        String name = find("name=name value='([^']+)'", screen);
        // The first node field is taken as code. label is the next node field whose id differs,
        // found through the negative lookahead.
        String code = find("name='node_(\\d+)'", screen);
        String label = find("name='node_(?!" + code + "')(\\d+)'", screen);
        // Each save adds an item whose label is its code in upper case. The add action then opens
        // a fresh entry for the next item.
        for (String c : new String[] {"red", "blue", "rose"}) {
            assertTrue(post("/veltero/renderer.jsp", "type", type, "name", name, "de_action", "save", "node_" + code, c, "node_" + label,
                c.toUpperCase()).body().contains("Item " + c + " was added"));
            post("/veltero/renderer.jsp", "type", type, "name", name, "de_action", "add");
        }
        // browsed from the console (its version drop-down and view button) on the item list
        String browsed = post("/cyvaro/cat_item_list.jsp", "doit", "get_items", "ctg_id", ctg, "version_id", "999999999").body();
        assertTrue(browsed.contains(">red<") && browsed.contains(">rose<") && browsed.contains(">blue<"), browsed);
        // its Add button (a table with rows too) has its form and script
        assertTrue(browsed.contains("additem_webaction(document.additem_webaction_form") && browsed.contains("function additem_webaction("), browsed);
        String popup = "/cyvaro/lkp_table_popup.jsp";
        // With key=blue, the popup shows BLUE as the current value and offers a returnToParent
        // link for every row.
        String all = get(popup + "?lkp_table_id=" + ctg + "&form_element_handle=document.f.color&key=blue").body();
        assertTrue(all.contains("Current Value of ColorTable") && all.contains("<b>BLUE</b>"), all);
        for (String c : new String[] {"red", "blue", "rose"}) assertTrue(all.contains("returnToParent('" + c + "')"), c);
        // The search_attributes value is copied from the popup page. starts with r must return red
        // and rose but not blue.
        String found = post(popup, "doit", "full_search", "sequence", "2", "lkp_table_id", ctg, "include_0", "true", "pred_0", "starts with",
            "data_0", "r", "search_attributes", find("name='search_attributes' value='([^']*name::Colors/code)'", all)).body();
        assertTrue(found.contains("returnToParent('red')") && found.contains("returnToParent('rose')"), found);
        assertFalse(found.contains("returnToParent('blue')"));
    }
}
