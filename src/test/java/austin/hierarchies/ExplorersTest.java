/*
 * Drives the left pane's explorer server page over HTTP for three kinds of hierarchy: a catalog's
 * hierarchy, a plain category tree and an organization tree. Each test logs in and builds its own
 * spec, hierarchy and categories with the helpers of HierarchyWebTest. It then sends commands
 * through ask, which adds the catalog type, catalog id and hierarchy id to one fixed server
 * address. The assertions match fragments of the JavaScript callback replies (onSubtree, onUpdate,
 * onSearch, onSetUserActive), so the item and category counts in those fragments show whether a
 * move, copy, remove or delete took effect.
 */
package austin.hierarchies;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The server of the left pane's explorers: the entries of a catalog's hierarchy and the actions of the explorers' menus. */
class ExplorersTest extends HierarchyWebTest {

    /**
     * Every request carries this explorer id and version id; ask and the MODULES calls add further
     * parameters, each starting with an ampersand.
     */
    private static final String SERVER = "/trigo_content/catalogExplorerServer.jsp?ctgExplorerId=1&verId=999999999";

    /**
     * Builds the request by plain concatenation, so args must start with an ampersand and needs no
     * encoding; for example ask("CATALOG", "5", "9", "&doit=SEARCH") requests SERVER plus
     * &catalogType=CATALOG&ctgId=5&ctrId=9&doit=SEARCH and returns only the reply body.
     */
    private String ask(String type, String ctg, String ctr, String args) throws Exception {
        return get(SERVER + "&catalogType=" + type + "&ctgId=" + ctg + "&ctrId=" + ctr + args).body();
    }

    @Test
    void catalogExplorerShowsItemsOfCategoriesAndMovesCopiesRemovesAndDeletes() throws Exception {
        login();
        // The third argument makes the spec's code attribute its primary key.
        String spec = spec("Gear", "PRIMARY_SPEC", "code");
        create("Gear", spec);
        String tree = treeId("Gear");
        String root = rootId(tree);
        String boots = category(tree, root, "Boots", "Boots", labelNode(tree));
        String hats = category(tree, root, "Hats", "Hats", labelNode(tree));
        String console = "/cyvaro/ctg_console.jsp";
        // Runs the catalog console's wizard: a new catalog, then its spec, its name and its
        // primary hierarchy, sent as steps 1 to 3.
        post(console, "doit", "new_catalog");
        post(console, "doit", "select_spec_Catalog Spec", "sequence", "1", "sb_spec_Catalog Spec", spec);
        post(console, "doit", "select_string_bean", "sequence", "2", "string_bean", "Outfits");
        post(console, "doit", "select_category_tree_primary", "sequence", "3", "sb_category_tree_primary", tree);
        // The catalog id is read from the MODULES reply, where the entry keyed
        // CatalogExplorer::Outfits pairs it with this hierarchy's id.
        String ctg = find("\"CatalogExplorer::Outfits\":\\{\"ctgId\":(\\d+),\"ctrId\":" + tree + "}", get(SERVER + "&doit=MODULES").body());
        // Adds one item to category -3, which the explorer lists below as Unassigned, then saves
        // it with G-1 in the first node field of the screen, using the type and name the screen
        // carries.
        String screen = post("/cyvaro/item_data_entry.jsp", "doit", "add_items_in_data_entry", "catalog_id", ctg, "category_tree_id", tree,
            "category_id", "-3", "count", "1").body();
        post("/veltero/renderer.jsp", "type", find("name=type value='([^']+)'", screen), "name", find("name=name value='([^']+)'", screen),
            "de_action", "save", "node_" + find("name='node_(\\d+)'", screen), "G-1");

        // With catId -1 the top level is returned: the root Gear, which allows adding items, and
        // Unassigned, which holds the one new item.
        String top = ask("CATALOG", ctg, tree, "&doit=GET_SUBTREE&catId=-1&eltId=");
        assertTrue(top.contains("onSubtree(\"\", [{\"id\":" + root + ",\"type\":\"cat\",\"name\":\"Gear\"") && top.contains("\"addItems\":true")
            && top.contains("{\"id\":-3,\"type\":\"cat\",\"name\":\"Unassigned\",\"pk\":\"Unassigned\",\"path\":\"Unassigned\","
                + "\"hasChildren\":false,\"catCount\":0,\"itemCount\":1}"), top);
        String item = find("\\{\"id\":(\\d+),\"type\":\"itm\"", ask("CATALOG", ctg, tree, "&doit=GET_SUBTREE&catId=-3&eltId=n1"));
        // A move answers with the changed categories: Boots now counts and lists the item, and
        // Unassigned counts none.
        String moved = ask("CATALOG", ctg, tree, "&doit=MOVE_ITEM&itemId=" + item + "&srcCatId=-3&dstCatId=" + boots);
        assertTrue(moved.contains("onUpdate(null, [") && moved.contains("{\"cat\":{\"id\":" + boots + ",\"type\":\"cat\",\"name\":\"Boots\",\"pk\":\"Boots\","
            + "\"path\":\"Boots\",\"hasChildren\":false,\"catCount\":0,\"itemCount\":1},\"children\":[{\"id\":" + item)
            && moved.contains("\"path\":\"Unassigned\",\"hasChildren\":false,\"catCount\":0,\"itemCount\":0},\"children\":[]}"), moved);
        // A copy leaves the item in Boots and adds it to Hats, so Hats counts one item.
        assertTrue(ask("CATALOG", ctg, tree, "&doit=COPY_ITEM&itemId=" + item + "&srcCatId=" + boots + "&dstCatId=" + hats)
            .contains("{\"cat\":{\"id\":" + hats + ",\"type\":\"cat\",\"name\":\"Hats\",\"pk\":\"Hats\",\"path\":\"Hats\",\"hasChildren\":false,"
                + "\"catCount\":0,\"itemCount\":1}"));
        // Removing the item from Boots leaves Boots empty, while Hats keeps its copy.
        String removed = ask("CATALOG", ctg, tree, "&doit=REMOVE_ITEM&itemId=" + item + "&srcCatId=" + boots);
        assertTrue(removed.contains("\"path\":\"Boots\",\"hasChildren\":false,\"catCount\":0,\"itemCount\":0},\"children\":[]}"), removed);
        assertTrue(ask("CATALOG", ctg, tree, "&doit=SEARCH&searchType=ITEM_SEARCH&key=G-1")
            .contains("onSearch(\"ITEM_SEARCH\", " + item + ", null, null)"));
        // Hats still holds the copy, so deleting it is refused with a message and no changes; the
        // empty Boots is then deleted, and the reply carries the updated root.
        assertTrue(ask("CATALOG", ctg, tree, "&doit=DELETE_CATEGORY&catId=" + hats).contains("onUpdate(\"The category Hats is not empty.\", [])"));
        assertTrue(ask("CATALOG", ctg, tree, "&doit=DELETE_CATEGORY&catId=" + boots).contains("onUpdate(null, [{\"cat\":{\"id\":" + root));
        // After the delete, the root's children no longer include Boots.
        assertFalse(ask("CATALOG", ctg, tree, "&doit=GET_SUBTREE&catId=" + root + "&eltId=n1").contains("Boots"));
    }

    @Test
    void hierarchyExplorerAddsMovesCopiesRemovesAndFindsCategories() throws Exception {
        login();
        create("Seasons", spec("Season", "PRIMARY_SPEC"));
        String tree = treeId("Seasons");
        String root = rootId(tree);
        String summer = category(tree, root, "Summer", "Summer", labelNode(tree));
        String winter = category(tree, root, "Winter", "Winter", labelNode(tree));
        // The data entry page for a new category below Summer offers to add it to the tree;
        // nothing is saved by this request.
        assertTrue(get("/cyvaro/category_data_entry.jsp?ctr_id=" + tree + "&add_parent_id=" + summer
            + "&cat_add_type=ad&version_id=999999999&doit=new_category&quantity=1").body().contains("Add this category to the category tree"));
        // A category tree is addressed with catalog id -1. Moving Winter from the root into Summer
        // makes Summer count one child category and gives Winter the path Summer/Winter.
        String moved = ask("CATEGORY_TREE", "-1", tree, "&doit=MOVE_CATEGORY&catId=" + winter + "&srcCatId=" + root + "&dstCatId=" + summer);
        assertTrue(moved.contains("\"catCount\":1,\"itemCount\":0},\"children\":[{\"id\":" + winter + ",\"type\":\"cat\",\"name\":\"Winter\","
            + "\"pk\":\"Winter\",\"path\":\"Summer/Winter\""), moved);
        // Copying Winter under the root is checked by a count of two child categories in the
        // reply.
        assertTrue(ask("CATEGORY_TREE", "-1", tree, "&doit=COPY_CATEGORY&catId=" + winter + "&dstCatId=" + root).contains("\"catCount\":2"));
        // Removing Winter from Summer leaves Summer with no children.
        assertTrue(ask("CATEGORY_TREE", "-1", tree, "&doit=REMOVE_CATEGORY&catId=" + winter + "&srcCatId=" + summer)
            .contains("{\"cat\":{\"id\":" + summer + ",\"type\":\"cat\",\"name\":\"Summer\",\"pk\":\"Summer\",\"path\":\"Summer\","
                + "\"hasChildren\":false"));
        // A category search on the pk column answers with Winter's id and its key between marker
        // characters.
        assertTrue(ask("CATEGORY_TREE", "-1", tree, "&doit=SEARCH&searchType=CATEGORY_SEARCH&columns=pk&key=Winter")
            .contains("onSearch(\"CATEGORY_SEARCH\", " + winter + ", \"\uf8ffWinter\uf8ff\", null)"));
    }

    @Test
    void organizationExplorerShowsTheUsersOfAnOrganizationAndSetsOneInactive() throws Exception {
        login();
        // The third argument makes an organization tree, whose categories list users.
        create("Company", spec("Person", "PRIMARY_SPEC"), "ORGANIZATION_TREE");
        String tree = treeId("Company");
        String sales = category(tree, rootId(tree), "Sales", "Sales", labelNode(tree));
        // The MODULES reply lists an organization explorer for this tree, with catalog id -1.
        assertTrue(get(SERVER + "&doit=MODULES").body().contains("\"OrganizationExplorer::Company\":{\"ctgId\":-1,\"ctrId\":" + tree + "}"));
        // Adds a user to Sales of this tree through the user role page and reads the new user's id
        // from the page it returns.
        String user = find("name=userIDField value=(\\d+)", post("/administration/sec_user_role_map.jsp", "doit", "add_new_user", "userIDField", "",
            "user_name", "carol", "last_name", "L", "first_name", "F", "email", "carol@acme.example", "new_password", "pw", "confirm_password", "pw",
            "role_stat", "1", "organization_id", sales, "organization_tree_id", tree).body());
        // Sales lists the new user as an enabled item, keyed by its user name.
        assertTrue(ask("ORGANIZATION", "-1", tree, "&doit=GET_SUBTREE&catId=" + sales + "&eltId=n1")
            .contains("[{\"id\":" + user + ",\"type\":\"itm\",\"pk\":\"carol\",\"isDisabled\":false}]"));
        String members = text(get("/administration/display_users.jsp?organization_id=" + sales + "&organization_tree_id=" + tree).body());
        assertTrue(members.contains("carol") && !members.contains("admin Administrator"), members);
        // Setting the user inactive echoes its id, the category and N, with no error.
        assertTrue(ask("ORGANIZATION", "-1", tree, "&doit=SET_USER_ACTIVE&itemId=" + user + "&catId=" + sales + "&active=N")
            .contains("onSetUserActive(" + user + ", " + sales + ", \"N\", null)"));
        // The inactive user's login is then refused with the invalid login message.
        assertTrue(post("/utils/enterLogin.jsp", "doit", "chk_login", "username", "carol", "password", "pw", "company_code", "acme").body()
            .contains("Invalid username/password/company code"));
    }
}
