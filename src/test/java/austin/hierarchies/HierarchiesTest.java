/*
 * Exercises hierarchies end to end through their JSP pages. It covers the creation wizard and its
 * checks on an empty or taken name, nested categories as the browser shows them, mappings between
 * two hierarchies, attributes and tagged versions, category edits and clones, and a scheduled
 * rollback and delete. Each test logs in and builds its own spec and hierarchy with the helpers of
 * HierarchyWebTest, passing the returned ids of the tree, its root and its label node on to later
 * calls. Rollback and delete run in the background, so the tests poll the pages until their
 * results show.
 */
package austin.hierarchies;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Hierarchies made, changed, versioned, deleted and rolled back through their pages; their categories. */
class HierarchiesTest extends HierarchyWebTest {

    @Test
    void hierarchyHoldsANestedPathShowsItInTheExplorerAndIsMappedToAnother() throws Exception {
        login();
        String spec = spec("Garment", "PRIMARY_SPEC");
        // The helper returns the wizard's last page, which carries the success message.
        assertTrue(create("Apparel", spec).contains("Created hierarchy successfully"));
        post(CREATE, "doit", "new");
        // A name of a single blank counts as empty: the reply is still the name step's form.
        assertTrue(post(CREATE, "doit", "select_string_bean", "sequence", "1", "string_bean", " ").body()
            .contains("name=doit value='select_string_bean'"), "an empty name does not pass its step");
        // Jumping to the confirm step with no name set is refused with this message.
        assertTrue(post(CREATE, "doit", "confirm", "sequence", "8").body().contains("Hierarchy name is empty."));

        String tree = treeId("Apparel");
        String label = labelNode(tree);
        // Each category gets a key and a display value; Polo below Tops has the path Tops/Polo and
        // shows as Polo Shirts.
        String tops = category(tree, rootId(tree), "Tops", "Tops and Tees", label);
        String polo = category(tree, tops, "Polo", "Polo Shirts", label);
        // The browser answers in XML with one path element for each child of Tops, holding its
        // display value, key and path in CDATA sections.
        String xml = get("/cyvaro/hierarchyBrowser.jsp?count=10&start=0&ctrId=" + tree + "&catId=" + tops + "&verId=999999999").body();
        assertTrue(xml.contains("<path id=\"" + polo + "\" hasChildren=\"false\"><display><![CDATA[Polo Shirts]]></display>"
            + "<pk><![CDATA[Polo]]></pk><pathValue><![CDATA[Tops/Polo]]></pathValue></path>"), xml);
        // The explorer scripts are served: the category tree explorer builds on the catalog
        // explorer, and the list view fetches from the browser page above.
        assertTrue(get("/js/categoryTreeExplorer.jsp").body().contains("CategoryTreeExplorer.prototype = new CatalogExplorer();"));
        assertTrue(get("/js/modules/HierarchyListView.js").body().contains("/cyvaro/hierarchyBrowser.jsp?count="), "the explorer's list view");

        create("Market", spec);
        String market = treeId("Market");
        String clothes = category(market, rootId(market), "Clothes", "Clothes", label);
        String map = "/cyvaro/cat_map_cat_generic.jsp";
        assertTrue(post(map, "doit", "edit", "src_ctr_id", tree, "dst_ctr_id", market).body().contains("Hierarchy Map for 'Apparel'"));
        // dst_ids is a list of targets with a leading bar; here Polo is mapped to the single
        // target Clothes.
        assertTrue(post(map, "doit", "submit_map", "sequence", "3", "update_src_id", polo, "dst_ids", "|" + clothes, "src_ctr_id", tree,
            "dst_ctr_id", market).body().contains("Mapping was successfully saved"));
        // Refocusing on the path from the root to Tops lists Polo with its targets, where the
        // leading bar is URL-encoded as %7C.
        assertTrue(post(map, "doit", "refocus", "sequence", "3", "refocus_ids", rootId(tree) + "|" + tops).body()
            .contains("new CatNode(\"id=" + polo + "&name=Polo+Shirts&type=cat&hasChildren=false&isLatest=true&isLocalized=false"
                + "&hasLocalizedName=false&dst_ids=%7C" + clothes + "\")"));
        String console = get("/cyvaro/category_tree_map_console.jsp").body();
        assertTrue(console.contains(">Apparel</a>") && console.contains(">Market</a>"), console);
    }

    @Test
    void hierarchyOfATakenNameIsRefusedAndItsAttributesAndVersionsAreEdited() throws Exception {
        login();
        String spec = spec("Tool", "PRIMARY_SPEC");
        create("Tools", spec);
        // A second hierarchy with the name Tools is refused.
        assertTrue(create("Tools", spec).contains("A hierarchy named [Tools] already exists"));
        String tree = treeId("Tools");
        String detail = "/cyvaro/category_tree_detail.jsp";
        // The attribute, the leaves-only flag and the version tag are all set through the one
        // detail page and then checked together on its edit page.
        assertTrue(post(detail, "doit", "add_attribute", "ctr_id", tree, "attribute_name", "season", "attribute_value", "summer").body()
            .contains("Attribute summer was added successfully"));
        assertTrue(post(detail, "doit", "toggle_items_only_on_leaves", "ctr_id", tree, "action", "on").body()
            .contains("Hierarchy items only on leaves are: on"));
        assertTrue(post(detail, "doit", "insert_new_version", "ctr_id", tree, "attribute_value", "spring").body()
            .contains("Hierarchy was successfully tagged."));
        String page = post(detail, "doit", "edit", "ctr_id", tree).body();
        assertTrue(page.contains("<td>season</td><td>summer<br></td>") && page.contains("value=\"spring\""), page);
        // The leaves-only flag shows as a checked, disabled box.
        assertTrue(page.contains("<input type=checkbox CHECKED  DISABLED>"), "items only on leaves");
        // The first version radio on the page is renamed; the new name goes in a field keyed by
        // that version id.
        String version = find("radio_ver_id value='(\\d+)'", page);
        post(detail, "doit", "rename_version", "ctr_id", tree, "radio_ver_id", version, "new_version_name_" + version, "autumn");
        assertTrue(post(detail, "doit", "edit", "ctr_id", tree).body().contains("value=\"autumn\""));
    }

    @Test
    void categoryIsEditedClonedAndFoundInTheDataEntryScreen() throws Exception {
        login();
        create("Foods", spec("Food", "PRIMARY_SPEC"));
        String tree = treeId("Foods");
        String label = labelNode(tree);
        String fruit = category(tree, rootId(tree), "Fruit", "Fruit", label);
        String apple = category(tree, fruit, "Apple", "Apples", label);
        // The modify step comes first; the update then keeps the name Apple and changes the
        // display value to Red Apples.
        post(ATTR, "doit", "modify_category", "ctr_id", tree, "category_id", apple, "version_id", "999999999");
        assertTrue(post(ATTR, "doit", "submit_update_category", "ctr_id", tree, "category_id", apple, "version_id", "999999999",
            "cat_new_name", "Apple", "node_" + label, "Red Apples").body().contains("Category saved."));
        // Clones Apple as Pear with clone_icm false.
        assertTrue(post(ATTR, "doit", "submit_clone_category", "ctr_id", tree, "category_id", apple, "version_id", "999999999",
            "cat_new_name", "Pear", "node_" + label, "Pears", "clone_icm", "false").body().contains("Category saved."));
        // Adding a category with an empty name is refused, and the message shows the empty name in
        // brackets.
        assertTrue(post(ATTR, "doit", "submit_add_category", "ctr_id", tree, "add_parent_id", fruit, "version_id", "999999999",
            "category_id", "-1", "cat_new_name", "", "node_" + label, "Nameless").body().contains("Category []: the name is empty."));
        String found = post("/cyvaro/category_data_entry.jsp", "ctr_id", tree).body();
        // The data entry list builds paths from display values, such as Fruit/Red Apples and
        // Fruit/Pears; the refused Nameless is absent.
        assertTrue(found.contains("<td>Red Apples</td><td>Fruit/Red Apples<br></td>") && found.contains("<td>Fruit/Pears<br></td>"), found);
        assertFalse(found.contains("Nameless"));
    }

    /** Waits until the hierarchy console holds a text or no longer does. */
    private boolean consoleShows(String text, boolean shown) throws Exception {
        // Checks up to 40 times, 250 ms apart, for about ten seconds. It returns true once the
        // text's presence on the console equals shown, and false when the tries run out.
        for (int i = 0; i < 40; i++) {
            if (get("/cyvaro/category_tree_console.jsp").body().contains(text) == shown) return true;
            Thread.sleep(250);
        }
        return false;
    }

    @Test
    void hierarchyIsRolledBackToAFrozenVersionAndDeleted() throws Exception {
        login();
        create("Toys", spec("Toy", "PRIMARY_SPEC"));
        String tree = treeId("Toys");
        String label = labelNode(tree);
        category(tree, rootId(tree), "Balls", "Balls", label);
        // Tags the tree's state after Balls and before Dolls; the rollback returns to this
        // version.
        post("/cyvaro/category_tree_detail.jsp", "doit", "insert_new_version", "ctr_id", tree, "attribute_value", "before dolls");
        category(tree, rootId(tree), "Dolls", "Dolls", label);
        String rollback = "/cyvaro/ctr_rollback.jsp";
        // The rollback page lists versions by tag, and the one tagged before dolls is picked.
        String version = find("<option value='(\\d+)'>before dolls", post(rollback, "ctr_id", tree).body());
        // Step 2 selects the version and shows a warning; step 5 schedules the rollback.
        assertTrue(post(rollback, "doit", "select_selectuniqueobjectversion", "sequence", "2", "sb_selectuniqueobjectversion", version)
            .body().contains("USE WITH CAUTION"));
        assertTrue(post(rollback, "sequence", "5").body().contains("Your request for hierarchy rollback has been scheduled."));
        String found = "";
        // Polls every 250 ms while the page still shows Dolls, and, within the first 40 rounds,
        // while it lacks Balls; the assertion below requires both conditions.
        for (int i = 0; i < 40 && !found.contains("Balls") || found.contains("Dolls"); i++) {
            Thread.sleep(250);
            found = post("/cyvaro/category_data_entry.jsp", "ctr_id", tree).body();
        }
        assertTrue(found.contains("<td>Balls</td>") && !found.contains("Dolls"), found);

        // The delete page first names the hierarchy, and step 5 schedules the delete; once it has
        // run, the console no longer lists Toys.
        assertTrue(post("/cyvaro/ctr_delete.jsp", "ctr_id", tree).body().contains("will delete hierarchy 'Toys'"));
        assertTrue(post("/cyvaro/ctr_delete.jsp", "sequence", "5").body().contains("Your request for hierarchy delete has been scheduled."));
        assertTrue(consoleShows(">Toys</a>", false));
    }
}
