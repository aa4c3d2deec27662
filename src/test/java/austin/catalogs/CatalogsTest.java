/*
 * Integration tests of the catalog pages. Before each test, catalog() builds through the web
 * wizards a spec with a required STRING sku and a NUMBER color, a hierarchy on that spec, and a
 * catalog on both. It keeps the ids it reads from the HTML in fields. Items are entered through
 * the renderer widget of the data entry screen: open() captures the widget's type and name and
 * entry() prefixes them to each post, so a screen must be opened before any entry. Deletes and
 * rollbacks of a whole catalog run as scheduled jobs, so those tests poll until the effect shows.
 */
package austin.catalogs;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The catalog pages: catalogs made in the console on a spec (with a required "sku" and a number
 * "color") and a hierarchy, items entered, listed, searched, versioned and rolled back.
 */
class CatalogsTest extends WebTest {

    private static final String TREE = "/cyvaro/spec_tree.jsp";
    private static final String CONSOLE = "/cyvaro/ctg_console.jsp";
    private static final String RENDERER = "/veltero/renderer.jsp";
    /**
     * Static and bumped once per setup, so each test's spec, hierarchy and catalog names (Shoes1,
     * Styles1, Footwear1, and so on) differ within the one database.
     */
    private static int count;

    /**
     * Ids read from pages during setup: the catalog and the hierarchy, then the data entry node
     * ids of sku and color, which are used as node_<id> field names.
     */
    private String ctg;
    private String ctr;
    private String sku;
    private String color;

    /** Logs in and makes a spec, a hierarchy on it and a catalog on both, through their pages. */
    @BeforeEach
    void catalog() throws Exception {
        login();
        String n = "Shoes" + (++count);
        // The spec wizard: start it, choose the type, then name the spec.
        post(TREE, "doit", "new");
        post(TREE, "doit", "select_selectspectype", "sequence", "1", "sb_selectspectype", "PRIMARY_SPEC");
        post(TREE, "doit", "select_selectspecname", "sequence", "2", "spec_name", n);
        // Adds a node named New_Node under the root. The attribute MIN_OCCURRENCE is then added to
        // it while the node is named sku.
        post(TREE, "doit", "new_node", "node_path", n, "spec_form", "1", "detail_path", n);
        post(TREE, "doit", "add_attr", "node_path", n + "/New_Node", "node_attr_name", "MIN_OCCURRENCE", "spec_form", "1",
            "detail_path", n + "/New_Node", "node_name", "sku");
        // Posts sku's facets, required once and STRING, and adds a further New_Node. save_spec
        // then names that node color with type NUMBER before saving the spec.
        post(TREE, "doit", "new_node", "node_path", n, "spec_form", "1", "detail_path", n + "/sku", "node_name", "sku",
            "facet_MIN_OCCURRENCE", "1", "facet_TYPE", "STRING");
        post(TREE, "doit", "save_spec", "spec_form", "1", "detail_path", n + "/New_Node", "node_name", "color", "facet_TYPE", "NUMBER",
            "spec_name", n);
        // The spec's id is the option value next to its name on the spec list.
        String spec = find("value='(\\d+)'>" + n + "<", get("/cyvaro/view_spec.jsp").body());
        // The first four hierarchy wizard steps, each posted with sequence i + 1. Only the last
        // page is kept, because it lists the spec's attribute paths.
        String[][] steps = {{"select_string_bean", "string_bean", "Styles" + count}, {"select_yes_no_inheritance", "sb_yes_no_inheritance", "N"},
            {"select_spec_PrimaryKey", "sb_spec_PrimaryKey", spec}, {"select_attribute_display_attribute", "sb_attribute_display_attribute", "-1"}};
        String step = "";
        for (int i = 0; i < steps.length; i++) {
            step = post("/cyvaro/ctr_create.jsp", "doit", steps[i][0], "sequence", "" + (i + 1), steps[i][1], steps[i][2]).body();
        }
        // Step 5 picks the option for the sku path as the path attribute, and step 7 finishes the
        // wizard.
        String path = find("<option value='(\\d+)'>" + n + "/sku", step);
        post("/cyvaro/ctr_create.jsp", "doit", "select_attribute_path_attribute", "sequence", "5", "sb_attribute_path_attribute", path);
        post("/cyvaro/ctr_create.jsp", "doit", "select_selecttreetype", "sequence", "6", "sb_selecttreetype", "CATEGORY_TREE");
        assertTrue(post("/cyvaro/ctr_create.jsp", "doit", "select_selectobjectgroup", "sequence", "7", "sb_selectobjectgroup", "1").body()
            .contains("Created hierarchy successfully"));
        post(CONSOLE, "doit", "new_catalog");
        post(CONSOLE, "doit", "select_spec_Catalog Spec", "sequence", "1", "sb_spec_Catalog Spec", spec);
        // The hierarchy's id is read from the options on the page that step 2 returns.
        ctr = find("<option value='(\\d+)'>Styles" + count + "<",
            post(CONSOLE, "doit", "select_string_bean", "sequence", "2", "string_bean", "Footwear" + count).body());
        String made = post(CONSOLE, "doit", "select_category_tree_primary", "sequence", "3", "sb_category_tree_primary", ctr).body();
        assertTrue(made.contains("Catalog Footwear" + count + " was created"), made);
        // The tempered pattern takes the radio value nearest before the catalog's name without
        // crossing another radio_ctg_id, so no other catalog's id is picked.
        ctg = find("radio_ctg_id value='(\\d+)'>(?:(?!radio_ctg_id).)*?>Footwear" + count + "<", made);
        String screen = addItems(1);
        // The first node field on the screen is sku. Cutting the screen 10 characters into sku's
        // own name attribute leaves that attribute unmatched, so the next find returns the
        // following node, color.
        sku = find("name='node_(\\d+)'", screen);
        color = find("name='node_(\\d+)'", screen.substring(screen.indexOf("name='node_" + sku + "'") + 10));
    }

    private String widget;
    private String widgetName;

    /** Opens the data entry screen on new items of the catalog; returns the screen. */
    private String addItems(int n) throws Exception {
        // count n asks for n blank items on one screen, and the category and version values match
        // those that list() sends.
        String screen = post("/cyvaro/item_data_entry.jsp", "doit", "add_items_in_data_entry", "catalog_id", ctg, "category_tree_id", ctr,
            "category_id", "-3", "count", "" + n).body();
        open(screen);
        return screen;
    }

    /** Takes the data entry screen's widget (its id and name) the page shows. */
    private void open(String screen) {
        // Reads the hidden type and name inputs, which every later entry posts back to the
        // renderer.
        widget = find("name=type value='([^']+)'", screen);
        widgetName = find("name=name value='([^']+)'", screen);
    }

    private String entry(String... form) throws Exception {
        // The array holds type, widget, name and widgetName, followed by the caller's name/value
        // pairs. For example, ("de_action", "add") becomes six elements.
        String[] all = new String[form.length + 4];
        all[0] = "type";
        all[1] = widget;
        all[2] = "name";
        all[3] = widgetName;
        System.arraycopy(form, 0, all, 4, form.length);
        return text(post(RENDERER, all).body());
    }

    private String enterItem(String skuValue, String colorValue) throws Exception {
        // Saves the screen's current item with both values, using the node ids from setup as field
        // names.
        return entry("de_action", "save", "node_" + sku, skuValue, "node_" + color, colorValue);
    }

    private String list() throws Exception {
        // Lists the catalog's items. The page shows "(Items a-b of n)", which the tests compare.
        return post("/cyvaro/cat_item_list.jsp", "doit", "get_items", "selected_category", "-3", "ctg_id", ctg, "selection_id", "-1",
            "ctr_id", ctr, "version_id", "999999999").body();
    }

    private void enterThree() throws Exception {
        // After each save, "add" moves the screen to a new blank item. The colors 42, 7 and 9 let
        // the search test split the items at 8.
        assertTrue(enterItem("S-1", "42").contains("was added"));
        entry("de_action", "add");
        assertTrue(enterItem("S-2", "7").contains("was added"));
        entry("de_action", "add");
        assertTrue(enterItem("S-3", "9").contains("was added"));
    }

    @Test
    void dataEntryChecksTheSpecAndSavesItems() throws Exception {
        // An empty sku and a color that is not a number are both reported in one refusal.
        String refused = enterItem("", "abc");
        assertTrue(refused.contains("The item was not saved") && refused.contains("sku is required") && refused.contains("color is not a Number"),
            refused);
        enterThree();
        String items = list();
        assertTrue(items.contains("(Items 1-3 of 3)") && items.contains(">S-2<"), items);
        // The item id is the checkbox value nearest before S-2 in the list.
        String edit = find("itm_chkbox value='(\\d+)'>(?:(?!itm_chkbox).)*?>S-2<", items);
        // Opening that item makes the following delete act on it, leaving two items.
        open(get("/cyvaro/item_data_entry.jsp?doit=modify_item_in_data_entry&catalog_id=" + ctg + "&item_id=" + edit
            + "&version_id=999999999").body());
        assertTrue(entry("de_action", "delete").contains("was deleted"));
        assertTrue(list().contains("(Items 1-2 of 2)"));
    }

    @Test
    void itemsAreListedPageByPage() throws Exception {
        enterThree();
        // The list page is expected to read items_per_page on each request. finally clears the
        // property so later tests get the default.
        System.setProperty("items_per_page", "2");
        try {
            String first = list();
            assertTrue(first.contains("(Items 1-2 of 3)") && first.contains(">S-1<") && !first.contains(">S-3<"), first);
            // repaginate_start_at_row 2 starts at the third row, giving "(Items 3-3 of 3)".
            String second = post("/cyvaro/cat_item_list.jsp", "doit", "get_items", "selected_category", "-3", "ctg_id", ctg, "selection_id",
                "-1", "ctr_id", ctr, "version_id", "999999999", "repaginate_start_at_row", "2").body();
            assertTrue(second.contains("(Items 3-3 of 3)") && second.contains(">S-3<"), second);
        } finally {
            System.clearProperty("items_per_page");
        }
    }

    @Test
    void searchFindsItemsByTheirValues() throws Exception {
        enterThree();
        String form = post("/cyvaro/cat_full_search.jsp", "ctg_id", ctg).body();
        // The color attribute's option value holds name:: and ends in /color.
        String colorAttr = find("name='search_attributes' value='([^']*name::[^']*/color)'", form);
        // "greater than 8" passes 42 and 9 and rejects 7, so S-1 and S-3 are found and S-2 is not.
        String found = post("/cyvaro/cat_full_search.jsp", "doit", "full_search", "sequence", "2", "search_attributes", colorAttr,
            "include_0", "true", "pred_0", "greater than", "data_0", "8").body();
        assertTrue(text(found).contains("Results (items 1-2 of 2)") && found.contains(">S-1<") && found.contains(">S-3<")
            && !found.contains(">S-2<"), found);
    }

    @Test
    void changedItemShowsItsEarlierVersionAndRollsBack() throws Exception {
        enterThree();
        // Tags the catalog as version v1, holding its three items.
        String tagged = text(post("/cyvaro/catalog_detail.jsp", "doit", "insert_new_version", "catalog_id", ctg, "attribute_value", "v1").body());
        assertTrue(tagged.contains("Catalog was successfully tagged"), tagged);
        String version = find("radio_ver_id value='(\\d+)'", get("/cyvaro/catalog_detail.jsp?catalog_id=" + ctg).body());
        assertTrue(text(get("/cyvaro/catalog_version_statistics.jsp?ver_id=" + version).body()).contains("3 items in this version"));
        // The first listed item is S-1 with color 42. Its color is changed to 43, and the rollback
        // to v1 must bring 42 back.
        String item = find("itm_chkbox value='(\\d+)'", list());
        open(post("/cyvaro/item_data_entry.jsp", "doit", "modify_items_in_data_entry", "catalog_id", ctg, "category_tree_id", ctr,
            "category_id", "-3", "version_id", "999999999", "item_ids", item).body());
        assertTrue(entry("de_action", "save", "node_" + sku, "S-1", "node_" + color, "43").contains("was saved"));
        // The rollback page offers the tagged version by its id and its name.
        String versions = post("/cyvaro/item_rollback.jsp", "catalog_id", ctg, "item_id", item).body();
        assertTrue(versions.contains("value='" + version + "'") && text(versions).contains("v1"), versions);
        assertTrue(text(post("/cyvaro/item_rollback.jsp", "catalog_id", ctg, "item_id", item, "doit", "ROLLBACK", "version_id", version).body())
            .contains("Item rollback succesfully completed"));
        assertTrue(get("/cyvaro/cat_add_mod_item.jsp?doit=modify_item&catalog_id=" + ctg + "&item_id=" + item + "&ctr_id=" + ctr).body()
            .contains("name='node_" + color + "' value='42'"));
    }

    /** Stores a trigger script and makes it the catalog's script of a kind (SCRIPT_NAME, PRE_SCRIPT_NAME). */
    private void script(String kind, String name, String text) throws Exception {
        // The script is written directly into data_dir/docstore/scripts/triggers, then set on the
        // catalog as the given kind.
        File scripts = new File(System.getProperty("data_dir"), "docstore/scripts/triggers");
        scripts.mkdirs();
        Files.writeString(new File(scripts, name).toPath(), text);
        post("/cyvaro/catalog_detail.jsp", "doit", "set_catalog_script", "catalog_id", ctg, "type", kind, "script_name", name);
    }

    @Test
    void catalogsPostProcessingScriptRunsOnEachItemSaved() throws Exception {
        // The post-processing script sets color to 7 on each saved item, so S-8, entered with 2,
        // is read back as 7.
        script("SCRIPT_NAME", "color7.js", "item.setAttributeValue(ctg.getSpec().getName() + '/color', '7');");
        // Opens two blank items. After the first is saved, goto de_index 1 moves to the second.
        addItems(2);
        assertTrue(enterItem("S-7", "1").contains("was added"));
        entry("de_action", "goto", "de_index", "1");
        assertTrue(enterItem("S-8", "2").contains("was added"));
        String item = find("itm_chkbox value='(\\d+)'>(?:(?!itm_chkbox).)*?>S-8<", list());
        assertTrue(get("/cyvaro/cat_add_mod_item.jsp?doit=modify_item&catalog_id=" + ctg + "&item_id=" + item + "&ctr_id=" + ctr).body()
            .contains("name='node_" + color + "' value='7'"));
    }

    @Test
    void dataEntryShowsAFailingPreProcessingScriptsErrorAndStoresNothing() throws Exception {
        // Calling a method the item lacks makes the pre-processing script fail. The save is then
        // refused with the error shown inline rather than through error.jsp, and the list stays
        // empty.
        script("PRE_SCRIPT_NAME", "broken_pre.js", "item.noSuchMethod(s);");
        addItems(1);
        String refused = enterItem("S-9", "1");
        assertTrue(refused.contains("The item was not saved: ") && refused.contains("Error in script broken_pre.js: TypeError")
            && !refused.contains("error.jsp"), refused);
        assertTrue(text(list()).contains("No items returned."));
    }

    @Test
    void itemOpensInAFreshSessionFromTheListOrTheExplorer() throws Exception {
        enterThree();
        // A second instance logs in on its own. ctg and ctr are copied to it because list() reads
        // them.
        CatalogsTest fresh = new CatalogsTest();
        fresh.ctg = ctg;
        fresh.ctr = ctr;
        fresh.login();
        String item = find("itm_chkbox value='(\\d+)'>(?:(?!itm_chkbox).)*?>S-2<", fresh.list());
        assertTrue(fresh.post("/cyvaro/cat_add_mod_item.jsp", "doit", "view_item", "item_id", item, "version_id", "999999999", "catalog_id", ctg,
            "ctr_id", ctr).body().contains("name='node_" + sku + "' value='S-2'"));
        // The explorer path needs only a login, since it posts the item and catalog ids directly.
        CatalogsTest explorer = new CatalogsTest();
        explorer.login();
        assertTrue(explorer.post("/cyvaro/cat_add_mod_item.jsp", "doit", "modify_item", "item_id", item, "catalog_id", ctg).body()
            .contains("name='node_" + sku + "' value='S-2'"));
    }

    @Test
    void catalogIsEditedAndDeleted() throws Exception {
        String added = text(post("/cyvaro/catalog_detail.jsp", "doit", "add_attribute", "catalog_id", ctg, "attribute_name", "season",
            "attribute_value", "winter").body());
        assertTrue(added.contains("Attribute winter was added successfully") && added.contains("season winter"), added);
        // The first post picks the catalog and the post with sequence 5 confirms. The delete runs
        // as a job, so the console is polled up to 50 times, 200 ms apart, which is about 10
        // seconds.
        post("/cyvaro/cat_delete.jsp", "catalog_id", ctg);
        assertTrue(text(post("/cyvaro/cat_delete.jsp", "sequence", "5").body()).contains("catalog delete has been scheduled"));
        boolean gone = false;
        for (int i = 0; i < 50 && !gone; i++) {
            Thread.sleep(200);
            gone = !get(CONSOLE).body().contains("value='" + ctg + "'");
        }
        assertTrue(gone, "the delete job removes the catalog");
    }

    @Test
    void catalogRollsBackToAVersion() throws Exception {
        enterThree();
        // Tags the three-item state, then deletes the item the entry screen still holds, which is
        // the last one entered.
        post("/cyvaro/catalog_detail.jsp", "doit", "insert_new_version", "catalog_id", ctg, "attribute_value", "three");
        String version = find("radio_ver_id value='(\\d+)'", get("/cyvaro/catalog_detail.jsp?catalog_id=" + ctg).body());
        entry("de_action", "delete");
        assertTrue(list().contains("(Items 1-2 of 2)"));
        // The rollback wizard picks the catalog, chooses the tagged version, then confirms. Its
        // job is polled for in the same way as the delete above.
        post("/cyvaro/cat_rollback.jsp", "catalog_id", ctg);
        post("/cyvaro/cat_rollback.jsp", "doit", "select_ctg_version", "sequence", "2", "sb_ctg_version", version);
        assertTrue(text(post("/cyvaro/cat_rollback.jsp", "sequence", "5").body()).contains("catalog rollback has been scheduled"));
        boolean back = false;
        for (int i = 0; i < 50 && !back; i++) {
            Thread.sleep(200);
            back = list().contains("(Items 1-3 of 3)");
        }
        assertTrue(back, "the rollback job brings the deleted item back");
    }

    @Test
    void enterprisePageShowsTheLeftPaneAndTheExplorerScripts() throws Exception {
        // The enterprise page is a frameset whose left frame is the catalog navigation pane.
        String frames = get("/cyvaro/trigo_enterprise.jsp").body();
        assertTrue(frames.contains("src='/cyvaro/ctg_left_nav_pane.jsp'"), frames);
        String pane = get("/cyvaro/ctg_left_nav_pane.jsp").body();
        assertTrue(pane.contains("selectModuleCtrl") && pane.contains("catitemlist_webaction_form"), pane);
        assertTrue(get("/js/catalogExplorer.jsp").body().contains("function CatalogExplorer"));
        assertTrue(get("/js/catalogExplorerNode.jsp").body().contains("CatNode.prototype.listItems"));
    }

    @Test
    void expressionEditorListsTheCatalogsAttributes() throws Exception {
        get("/cyvaro/catalog_detail.jsp?catalog_id=" + ctg);
        // The catalog detail page is viewed first, and the expression editor is then expected to
        // list that catalog's sku attribute.
        String editor = get("/utils/expression_editor.jsp?editor_type=EXPRESSION&d_rule=1").body();
        assertTrue(editor.contains("/sku") && editor.contains("name='d_rule'"), editor);
    }
}
