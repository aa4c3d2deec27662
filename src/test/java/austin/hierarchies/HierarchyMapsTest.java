/*
 * Drives the hierarchy and catalog pages over HTTP as a logged-in user and checks the HTML each
 * answer carries. Each test builds its own trees, labels and categories with inherited helpers,
 * then feeds the ids those helpers return into later form posts, so the steps must run in the
 * order written. One test schedules a hierarchy map item update, polls its run until it reads
 * Completed, and then deletes the map. Others give a categorization map a rule and a category,
 * pick categories by search and by browsing, and move a spec node into and out of an attribute
 * collection.
 */
package austin.hierarchies;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Hierarchy maps and their item update, categorization maps, the category pickers and node group associations. */
class HierarchyMapsTest extends HierarchyWebTest {

    /**
     * Maps the Roses category of one tree onto the Flowers category of another, with both
     * categories made under the same label node, then loads the map to learn which schedule runs
     * its item update.
     */
    @Test
    void mapItemUpdateIsScheduledAndRunsAndTheMapIsDeleted() throws Exception {
        login();
        String spec = spec("Plant", "PRIMARY_SPEC");
        create("Garden", spec);
        create("Shop", spec);
        String garden = treeId("Garden");
        String shop = treeId("Shop");
        String label = labelNode(garden);
        String roses = category(garden, rootId(garden), "Roses", "Roses", label);
        String flowers = category(shop, rootId(shop), "Flowers", "Flowers", label);
        // The edit post opens the map between the two trees; submit_map then links the source
        // category to a bar-prefixed destination list, here holding one entry.
        post("/cyvaro/cat_map_cat_generic.jsp", "doit", "edit", "src_ctr_id", garden, "dst_ctr_id", shop);
        post("/cyvaro/cat_map_cat_generic.jsp", "doit", "submit_map", "sequence", "3", "update_src_id", roses, "dst_ids", "|" + flowers);
        // The schedule id is the number inside the submit_schedule_information_form(...) call that
        // the load page writes.
        String schedule = find("submit_schedule_information_form\\((\\d+)\\)",
            post("/cyvaro/load_ccm_map.jsp", "src_ctr_id", garden, "dst_ctr_id", shop).body());
        String run = "";
        // Polls at most 40 times with a 250 ms pause, about 10 seconds in all, and stops as soon
        // as the popup says Completed; if it never does, run keeps the last page and the assertion
        // below prints it.
        for (int i = 0; i < 40 && !run.contains("Completed"); i++) {
            Thread.sleep(250);
            run = post("/dalbenix/schedule_popup.jsp", "sch_id", schedule).body();
        }
        assertTrue(run.contains("Hierarchy Map Item Update") && run.contains("Completed"), run);
        // The map is deleted only after its update run was seen completed.
        assertTrue(post("/cyvaro/category_tree_map_console.jsp", "doit", "delete_map", "src_ctr_id", garden, "dst_ctr_id", shop).body()
            .contains("Hierarchy Mapping was successfully deleted."));
    }

    /**
     * A categorization map ties a file spec to a tree; here a rule matching the expression
     * headline is saved and given the News category, and then a role without delete rights must
     * fail to remove the map.
     */
    @Test
    void categorizationMapGetsARuleWithACategory() throws Exception {
        login();
        create("Feeds", spec("Leaf", "PRIMARY_SPEC"));
        String tree = treeId("Feeds");
        String news = category(tree, rootId(tree), "News", "News", labelNode(tree));
        String fileSpec = spec("Rss", "FILE_SPEC");
        String detail = "/cyvaro/ctm_detail.jsp";
        assertTrue(post(detail, "doit", "inse_ctm").body().contains("<input type=hidden name=doit>"), "the new map's form posts its doit");
        assertTrue(post(detail, "doit", "submit_ctm", "ctm_map_name", "Rss to Feeds", "file_spec_id", fileSpec, "cat_tree_id", tree,
            "file_attribute", "").body().contains("Categorization Map successfully added/updated"));
        String map = find("radio_ctm_id value='(\\d+)'", get("/cyvaro/ctm_console.jsp").body());
        String rule = "/cyvaro/ctm_rule_detail.jsp";
        // The rule page offers the file spec's attributes as cmd_file_attributes values; the first
        // one found becomes the rule's attribute.
        String node = find("name=cmd_file_attributes value=(\\d+)", post(rule, "doit", "inse_cmd", "ctm_id", map, "cat_tree_id", tree,
            "file_spec_id", fileSpec, "file_attribute", "").body());
        // cmd_id -1 asks for a new rule, and the saved page carries the id the rule was given.
        String saved = post(rule, "doit", "submit_cmd", "ctm_id", map, "cmd_id", "-1", "cat_tree_id", tree, "file_spec_id", fileSpec,
            "file_attribute", "", "cmd_file_attributes", node, "expr_entry", "headline", "regexp_flag", "FALSE").body();
        String cmd = find("name=cmd_id value='(\\d+)'", saved);
        assertTrue(post(rule, "doit", "add_categ", "ctm_id", map, "cmd_id", cmd, "cat_mod_id", news, "cat_tree_id", tree,
            "file_spec_id", fileSpec, "file_attribute", "").body().contains("Category successfully added to rule."));
        String shown = post(detail, "doit", "edit_ctm", "ctm_id", map).body();
        assertTrue(shown.contains("<td>headline</td>") && shown.contains(">News</th>"), shown);
        // Makes a role, grants it only the Screen view permission in the Default group, and gives
        // it to a new user who then tries the delete.
        String role = find("name=roleIDField value='(\\d+)'", post("/administration/role_security_access.jsp", "doit", "add_new_role",
            "roleIDField", "-1", "mRoleName", "Map viewers", "mRoleDesc", "They view").body());
        post("/administration/edit_system_wide_access.jsp", "doit", "obg_save", "obg_name", "Default", "new_role", role,
            "obg_cb_new_Screen__view", "on");
        post("/administration/sec_user_role_map.jsp", "doit", "add_new_user", "userIDField", "", "user_name", "mapviewer", "last_name",
            "Last", "first_name", "First", "email", "mapviewer@acme.example", "new_password", "pw", "confirm_password", "pw", "role_stat", role);
        // A second test instance serves as a separate client, so the viewer's login does not
        // replace this instance's admin session.
        HierarchyMapsTest viewer = new HierarchyMapsTest();
        viewer.post("/utils/enterLogin.jsp", "doit", "chk_login", "username", "mapviewer", "password", "pw", "company_code", "acme");
        String kept = viewer.post("/cyvaro/ctm_console.jsp", "doit", "dele_ctm", "ctm_id", map).body();
        // The viewer's delete post leaves the map listed and shows no delete link; the admin's
        // identical post then removes the map.
        assertTrue(kept.contains("radio_ctm_id value='" + map + "'") && !kept.contains("delete selected categorization map"), kept);
        assertTrue(post("/cyvaro/ctm_console.jsp", "doit", "dele_ctm", "ctm_id", map).body()
            .contains("Categorization Map successfully deleted"));
    }

    /**
     * Crime Novels sits under Novels, so the search for lower-case crime must return it as the
     * path Novels/Crime Novels.
     */
    @Test
    void categoriesArePickedBySearchAndBrowsing() throws Exception {
        login();
        String spec = spec("Book", "PRIMARY_SPEC");
        create("Library", spec);
        String tree = treeId("Library");
        String label = labelNode(tree);
        String novels = category(tree, rootId(tree), "Novels", "Novels", label);
        String crime = category(tree, novels, "Crime", "Crime Novels", label);
        String pick = "/cyvaro/select_mkt_category.jsp";
        String found = post(pick, "doit", "search_ctg", "search_name", "crime", "dst_ctr_id", tree, "src_id", "-1", "dst_ids", "").body();
        assertTrue(found.contains("<input name=select_search_result type=checkbox value=\"" + crime + "\">Novels/Crime Novels<br>"), found);
        // refocus_ids is a bar-joined path from the root to the node to open, so the picker
        // expands Novels and shows the selected Crime entry with its full path.
        assertTrue(post(pick, "doit", "refocus", "dst_ids", "|" + crime, "refocus_ids", rootId(tree) + "|" + novels).body()
            .contains("<map title='Novels/Crime'>Novels/Crime Novels</map>"));

        String console = "/cyvaro/ctg_console.jsp";
        // The catalog wizard takes its choices in sequence 1 to 3: spec, name, then primary tree.
        post(console, "doit", "new_catalog");
        post(console, "doit", "select_spec_Catalog Spec", "sequence", "1", "sb_spec_Catalog Spec", spec);
        post(console, "doit", "select_string_bean", "sequence", "2", "string_bean", "Books");
        post(console, "doit", "select_category_tree_primary", "sequence", "3", "sb_category_tree_primary", tree);
        String catalog = find("radio_ctg_id value='(\\d+)'", get(console).body());
        // Browsing through the catalog lists Crime as a leaf and also lists an Unassigned node
        // with id -3.
        String browsed = post("/cyvaro/cat_browse_select_popup.jsp", "catalog_id", catalog, "refocus_ids", rootId(tree) + "|" + novels).body();
        assertTrue(browsed.contains("new CatNode(\"id=" + crime + "&name=Crime+Novels&type=cat&hasChildren=false")
            && browsed.contains("tree['cn_-3_cat'] = new CatNode(\"id=-3&name=Unassigned"), browsed);
        // Once the catalog uses the tree, deleting the tree is refused, and the message names the
        // catalog.
        assertTrue(post("/cyvaro/ctr_delete.jsp", "ctr_id", tree).body().contains("it is a hierarchy of the catalog(s) Books."));
    }

    @Test
    void nodeJoinsAndLeavesAnAttributeCollection() throws Exception {
        login();
        String spec = spec("Gem", "PRIMARY_SPEC");
        // The PrimaryKey step lists the spec's nodes as options; the id taken is the one labelled
        // Gem/code.
        String node = find("value='(\\d+)'[ a-z]*>Gem/code<", post(CREATE, "doit", "select_spec_PrimaryKey", "sequence", "3",
            "sb_spec_PrimaryKey", spec).body());
        post("/beldatra/attribute_group.jsp", "doit", "save", "grp_id", "-1", "grp_name", "Stones", "grp_type", "GENERAL", "grp_desc", "");
        // Takes the first group id that the console lists as a delete checkbox.
        String group = find("name='del_grp_ids' value='(\\d+)'", get("/beldatra/attribute_group_console.jsp").body());
        String page = "/cyvaro/node_group_associations.jsp";
        // Each post repeats spec_id, node_id and node_name; a post without doit only lists the
        // node's groups, which is how the membership is checked between the add and the delete.
        assertTrue(post(page, "spec_id", spec, "node_id", node, "node_name", "Gem/code", "doit", "add", "ag_id", group).body()
            .contains("Successfully added to Attribute Collection"));
        assertTrue(post(page, "spec_id", spec, "node_id", node, "node_name", "Gem/code").body()
            .contains("name='grp_" + group + "' value='" + group + "'"));
        assertTrue(post(page, "spec_id", spec, "node_id", node, "node_name", "Gem/code", "doit", "del", "ag_id", group).body()
            .contains("Successfully removed from Attribute Collection"));
    }
}
