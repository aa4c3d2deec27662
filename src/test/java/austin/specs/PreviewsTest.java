/*
 * Builds, once per class, a spec, a hierarchy, a catalog and two items, and then checks the entry
 * preview, the container preview and the attribute picker on them. The @BeforeEach method logs in
 * before every test, but it builds only while the static ctg field is still null; it then keeps
 * the ids of the spec, the hierarchy, the catalog and the first item for all tests. Scripts saved
 * with saveScript give the previews what they compute. The expected numbers come from the item
 * values 42 and 7.
 */
package austin.specs;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The previews and the attribute picker, on a catalog "Racks" (spec "Bins": a required "sku" and a
 * number "color", a hierarchy "Walkways") holding two items, S-1 (color 42) and S-2 (color 7).
 */
class PreviewsTest extends WebTest {

    private static final String TREE = "/cyvaro/spec_tree.jsp";
    /**
     * The static ids are filled by the first catalog() call and then shared by every test of the
     * class.
     */
    private static String spec;
    private static String ctr;
    private static String ctg;
    private static String item;

    @BeforeEach
    void catalog() throws Exception {
        login();
        // A set ctg means everything is already built, so the remaining tests only log in.
        if (ctg != null) return;
        String n = "Bins";
        post(TREE, "doit", "new");
        post(TREE, "doit", "select_selectspectype", "sequence", "1", "sb_selectspectype", "PRIMARY_SPEC");
        post(TREE, "doit", "select_selectspecname", "sequence", "2", "spec_name", n);
        post(TREE, "doit", "new_node", "node_path", n, "spec_form", "1", "detail_path", n);
        // add_attr adds the MIN_OCCURRENCE facet to the new node and names it sku; the next post
        // sets that facet to 1 with type STRING.
        post(TREE, "doit", "add_attr", "node_path", n + "/New_Node", "node_attr_name", "MIN_OCCURRENCE", "spec_form", "1",
            "detail_path", n + "/New_Node", "node_name", "sku");
        post(TREE, "doit", "new_node", "node_path", n, "spec_form", "1", "detail_path", n + "/sku", "node_name", "sku",
            "facet_MIN_OCCURRENCE", "1", "facet_TYPE", "STRING");
        // The second node is named color with type NUMBER and the spec is saved.
        post(TREE, "doit", "save_spec", "spec_form", "1", "detail_path", n + "/New_Node", "node_name", "color", "facet_TYPE", "NUMBER",
            "spec_name", n);
        spec = find("value='(\\d+)'>" + n + "<", get("/cyvaro/view_spec.jsp").body());
        // Each row is one hierarchy wizard step: its doit, its field and its value; a null value
        // is read from the page of the step before.
        String[][] steps = {{"select_string_bean", "string_bean", "Walkways"}, {"select_yes_no_inheritance", "sb_yes_no_inheritance", "N"},
            {"select_spec_PrimaryKey", "sb_spec_PrimaryKey", spec}, {"select_attribute_display_attribute", "sb_attribute_display_attribute", "-1"},
            {"select_attribute_path_attribute", "sb_attribute_path_attribute", null}, {"select_selecttreetype", "sb_selecttreetype", "CATEGORY_TREE"},
            {"select_selectobjectgroup", "sb_selectobjectgroup", "1"}};
        String step = "";
        for (int i = 0; i < steps.length; i++) {
            // For the path attribute step, the option whose label starts with Bins/sku on the
            // previous step's page gives the value; the steps are sent with sequence 1 to 7.
            String v = steps[i][2] == null ? find("<option value='(\\d+)'>" + n + "/sku", step) : steps[i][2];
            step = post("/cyvaro/ctr_create.jsp", "doit", steps[i][0], "sequence", "" + (i + 1), steps[i][1], v).body();
        }
        post("/cyvaro/ctg_console.jsp", "doit", "new_catalog");
        post("/cyvaro/ctg_console.jsp", "doit", "select_spec_Catalog Spec", "sequence", "1", "sb_spec_Catalog Spec", spec);
        // The answer to the name step lists hierarchies, and the option labelled Walkways gives
        // the hierarchy id.
        ctr = find("<option value='(\\d+)'>Walkways<",
            post("/cyvaro/ctg_console.jsp", "doit", "select_string_bean", "sequence", "2", "string_bean", "Racks").body());
        // The catalog id is the radio value closest before the label Racks; the tempered pattern
        // (?:(?!radio_ctg_id).)*? never crosses another catalog's radio button.
        ctg = find("radio_ctg_id value='(\\d+)'>(?:(?!radio_ctg_id).)*?>Racks<",
            post("/cyvaro/ctg_console.jsp", "doit", "select_category_tree_primary", "sequence", "3", "sb_category_tree_primary", ctr).body());
        // Only S-1's id is kept; the entry preview tests open that item.
        item = addItem("S-1", "42");
        addItem("S-2", "7");
    }

    /** Enters an item through the data entry screen; returns its id. */
    private String addItem(String sku, String color) throws Exception {
        // Opens a data entry screen for one new item in the given catalog and hierarchy, with
        // category id -3.
        String screen = post("/cyvaro/item_data_entry.jsp", "doit", "add_items_in_data_entry", "catalog_id", ctg, "category_tree_id", ctr,
            "category_id", "-3", "count", "1").body();
        // The first node field on the screen is sku.
        String skuNode = find("name='node_(\\d+)'", screen);
        // The search starts 10 characters into the sku field's name, past its start, so the next
        // node field found is color.
        String colorNode = find("name='node_(\\d+)'", screen.substring(screen.indexOf("name='node_" + skuNode + "'") + 10));
        // The renderer needs the screen's hidden type and name values next to the node values and
        // the save action.
        String saved = post("/veltero/renderer.jsp", "type", find("name=type value='([^']+)'", screen), "name",
            find("name=name value='([^']+)'", screen), "de_action", "save", "node_" + skuNode, sku, "node_" + colorNode, color).body();
        // Tags are replaced by spaces, so the "N was added" text matches even when markup splits
        // it.
        return find("(\\d+) was added", saved.replaceAll("<[^>]*>", " "));
    }

    /**
     * The type numbers used by the tests are 5 for the entry preview script and 6 for the
     * container preview script.
     */
    private void saveScript(int type, String name, String text) throws Exception {
        assertTrue(post("/administration/edit_script.jsp", "doit", "save", "script_type", "" + type, "new_script", "true", "script_name", name,
            "script_text", text).body().contains("Script " + name + " saved."));
    }

    @Test
    void theEntryPreviewShowsWhatTheCatalogsPreviewScriptComputesFromTheItem() throws Exception {
        // For S-1 the script prints "doubled: 84 of 1": its color 42 doubled, and a size of 1 for
        // items[0].
        saveScript(5, "double.js", "out.writeln('doubled: ' + 2 * Number(item.getAttributeValue('Bins/color')) + ' of ' + items[0].size());");
        // The catalog's ENTRY_PREVIEW_SCRIPT attribute names the script that the entry preview
        // runs.
        post("/cyvaro/catalog_detail.jsp", "doit", "add_attribute", "catalog_id", ctg, "attribute_name", "ENTRY_PREVIEW_SCRIPT",
            "attribute_value", "double.js");
        // Opening the item for modification is what the following entry preview page works from in
        // the same session.
        String screen = get("/cyvaro/cat_add_mod_item.jsp?doit=modify_item&catalog_id=" + ctg + "&item_id=" + item + "&ctr_id=" + ctr).body();
        assertTrue(screen.contains("openTrigoPopupWin(\"/beldatra/entry_preview.jsp\")"), screen);
        String preview = get("/beldatra/entry_preview.jsp").body();
        assertTrue(preview.contains("doubled: 84 of 1"), preview);
    }

    @Test
    void anEntryWhoseContainerNamesNoPreviewScriptHasNoPreview() throws Exception {
        // Deletes the attribute first, so the catalog names no preview script whatever ran before.
        post("/cyvaro/catalog_detail.jsp", "doit", "delete_attribute", "catalog_id", ctg, "attribute_name", "ENTRY_PREVIEW_SCRIPT");
        get("/cyvaro/cat_add_mod_item.jsp?doit=modify_item&catalog_id=" + ctg + "&item_id=" + item + "&ctr_id=" + ctr);
        assertTrue(get("/beldatra/entry_preview.jsp").body().contains("Required information is not available"));
    }

    @Test
    void theContainerPreviewShowsWhatItsScriptComputesOverTheCatalog() throws Exception {
        // Over S-1 and S-2 the script prints "total 49 of 2 items in Racks", 42 + 7 being 49.
        saveScript(6, "total.js", "var it = items[0].getIterator(), total = 0, n = 0;"
            + " while (it.hasNext()) { total += Number(it.next().getAttributeValue('Bins/color')); n++; }"
            + " out.writeln('total ' + total + ' of ' + n + ' items in ' + ctg.getName());");
        // The script is given by path under /scripts/catalog_preview; selection_id -1 is passed
        // together with the catalog id.
        String preview = get("/beldatra/container_preview.jsp?catalog_id=" + ctg + "&selection_id=-1&preview_script_path=/scripts/catalog_preview/total.js")
            .body();
        assertTrue(preview.contains("total 49 of 2 items in Racks"), preview);
    }

    @Test
    void theAttributePickerListsTheAttributesOfTheCatalogsSpec() throws Exception {
        String u = "/cyvaro/select_spec_attrib.jsp";
        // The picker steps go in order: catalog, hierarchy, attribute group, attribute, with
        // sequence 1 to 4.
        assertTrue(get(u + "?source_ctg_id=" + ctg + "&select_attribute_group_type=0").body().contains(">Racks</option>"));
        assertTrue(post(u, "doit", "select_selectrelatedctg", "sequence", "1", "sb_selectrelatedctg", ctg).body().contains(">Walkways</option>"));
        assertTrue(post(u, "doit", "select_category_tree_hierarchy", "sequence", "2", "sb_category_tree_hierarchy", ctr).body()
            .contains(">Bins (items of Racks)</option>"));
        String attrs = post(u, "doit", "select_selectctgrelatedattributegroup", "sequence", "3", "sb_selectctgrelatedattributegroup", spec).body();
        assertTrue(attrs.contains(">sku</option>") && attrs.contains(">color</option>"), attrs);
        String color = find("<option value='([^']+)'>color</option>", attrs);
        String chosen = post(u, "doit", "select_ctg_related_attr", "sequence", "4", "sel_attr_csa", color).body();
        // The chosen attribute comes back as a JavaScript name and as the option value with its
        // "@@" separators written as "||".
        assertTrue(chosen.contains("var csa_name = 'color';") && chosen.contains("value=\"" + color.replace("@@", "||") + "\""), chosen);
    }
}
