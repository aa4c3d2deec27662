/*
 * Builds a catalog, a file spec and a hierarchy with catalogAndMap and adds a category Reds. It
 * defines a categorization map with one regular-expression rule on the file's colour attribute,
 * which sends matching rows into Reds. An item to category map feed, set up through the wizard,
 * then loads three CSV rows. A database query through the admin page counts the items mapped to
 * Reds, and the map is deleted at the end.
 */
package austin.imports;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * An item to category map import: the items it loads go into the categories of the rules of the
 * categorization map (of its file spec and hierarchy) whose expression their row matches.
 */
class CategorizingFeedTest extends ImportsWebTest {

    @Test
    void theRowsMatchingARuleGoIntoItsCategory() throws Exception {
        login();
        String[] made = catalogAndMap("Bags", "Wardrobe", "Luggage");
        // Index 1 of the returned ids is the file spec, index 2 the hierarchy and index 3 the
        // catalog.
        String file = made[1], tree = made[2], catalog = made[3];
        String attr = "/cyvaro/category_attr.jsp";
        // The root is the first category id linked on the data entry page.
        String root = find("category_id=(\\d+)", post("/cyvaro/category_data_entry.jsp", "ctr_id", tree).body());
        String red = find("name=category_id value='(\\d+)'",
            post(attr, "doit", "new_category", "ctr_id", tree, "add_parent_id", root, "version_id", "999999999").body());
        assertTrue(post(attr, "doit", "submit_add_category", "ctr_id", tree, "add_parent_id", root, "version_id", "999999999",
            "category_id", red, "cat_new_name", "Reds").body().contains("Category saved."));

        post("/cyvaro/ctm_detail.jsp", "doit", "submit_ctm", "ctm_map_name", "Bag colours", "file_spec_id", file, "cat_tree_id", tree,
            "file_attribute", "");
        // The new map's id is read from the first map radio on the console.
        String map = find("radio_ctm_id value='(\\d+)'", get("/cyvaro/ctm_console.jsp").body());
        String rule = "/cyvaro/ctm_rule_detail.jsp";
        // The rule is made on the colour attribute's node with the regular expression 4.*; the
        // returned page carries the rule's id.
        String cmd = find("name=cmd_id value='(\\d+)'", post(rule, "doit", "submit_cmd", "ctm_id", map, "cmd_id", "-1", "cat_tree_id", tree,
            "file_spec_id", file, "file_attribute", "", "cmd_file_attributes", node(file, "colour"), "expr_entry", "4.*", "regexp_flag", "TRUE")
            .body());
        // Ties Reds to the rule, so rows that match it are put there.
        assertTrue(post(rule, "doit", "add_categ", "ctm_id", map, "cmd_id", cmd, "cat_mod_id", red, "cat_tree_id", tree, "file_spec_id", file,
            "file_attribute", "").body().contains("Category successfully added to rule."));

        assertTrue(dataSource("Bag uploads", "PUSH_WWW").contains("was added successfully"));
        String page = feedSteps(new String[] {"select_selectfeedname", "1", "sb_selectfeedname", "Bag colours"},
            new String[] {"select_selectobjectgroup", "2", "sb_selectobjectgroup", "1"},
            new String[] {"select_selectdatafeedtype", "3", "sb_selectdatafeedtype", "ITEM_TO_CATEGORY_MAP_FEED"},
            new String[] {"select_selectfeedsemantics", "4", "sb_selectfeedsemantics", "FEED_REPLACE"});
        post(FEED, "doit", "select_selectdatasource", "sequence", "5", "sb_selectdatasource", find("value='(\\d+)'>Bag uploads<", page));
        post(FEED, "doit", "select_selectcharset", "sequence", "6", "sb_selectcharset", "UTF-8");
        post(FEED, "doit", "select_spec_file", "sequence", "7", "sb_spec_file", file);
        post(FEED, "doit", "select_ctg_catalog", "sequence", "8", "sb_ctg_catalog", catalog);
        page = post(FEED, "doit", "select_category_tree_hierarchy", "sequence", "9", "sb_category_tree_hierarchy", tree).body();
        // The spec map is offered once the hierarchy is chosen and is picked by its name.
        post(FEED, "doit", "select_selectspecmap", "sequence", "11", "sb_selectspecmap", find("value='(\\d+)'>BagsFileToBags<", page));
        assertTrue(post(FEED, "doit", "select_selectuserid", "sequence", "16", "sb_selectuserid", "-1").body().contains("Successfully added"));

        // Splits the go_fetch arguments: go_fetch(5, "Bag colours", 8, 9) gives {"5", "\"Bag
        // colours\"", "8", "9"}, and uploadAndLoad receives that array.
        String[] fetch = find("go_fetch\\((\\d+, \"Bag colours\", \\d+, \\d+)\\)", get(CONSOLE).body()).split(", ");
        // All three rows load; of the values 42, 7 and 45, only 42 and 45 match 4.*, which fits
        // the count of two rows checked below.
        String run = uploadAndLoad(fetch, "bags.csv", "B-1;42\nB-2;7\nB-3;45\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(run.contains("3 of 3 rows of "), run);
        // Counts the item to category map rows for Reds through the admin query page, whose text
        // reports how many rows were selected.
        String reds = text(post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString",
            "select icm_item_id, 6 * 7 as answer from tctg_icm_item_category_map where icm_category_id = " + red).body());
        assertTrue(reds.contains("2 rows selected"), reds);
        assertTrue(post("/cyvaro/ctm_console.jsp", "doit", "dele_ctm", "ctm_id", map).body().contains("Categorization Map successfully deleted"));
    }
}
