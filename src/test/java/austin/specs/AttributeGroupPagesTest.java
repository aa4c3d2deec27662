/*
 * Checks attribute collections and the spec explorer on small primary specs that the spec helper
 * builds through the spec tree wizard. The helper returns the spec id, which the tests pass to the
 * group and explorer server pages. One test makes a collection, adds a spec's attributes, removes
 * some of them by a name pattern and deletes the collection. Another searches for nodes, moves one
 * up and deletes it in the explorer. A third checks that a user whose new role has no rights
 * cannot delete a node.
 */
package austin.specs;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Attribute collections (groups), their console, the attribute picker and the spec explorer. */
class AttributeGroupPagesTest extends WebTest {

    private static final String TREE = "/cyvaro/spec_tree.jsp";

    /** A primary spec with the attributes "sku" and "color"; returns its id. */
    private String spec(String name) throws Exception {
        // The wizard steps follow in order: start a new spec, then the type, then the name.
        post(TREE, "doit", "new");
        post(TREE, "doit", "select_selectspectype", "sequence", "1", "sb_selectspectype", "PRIMARY_SPEC");
        post(TREE, "doit", "select_selectspecname", "sequence", "2", "spec_name", name);
        post(TREE, "doit", "new_node", "node_path", name, "spec_form", "1", "detail_path", name);
        // The node_name sent with this post names the node added by the previous one "sku"; the
        // save below names the second added node "color", giving the paths Hat/sku and Hat/color
        // that the tests look for.
        post(TREE, "doit", "new_node", "node_path", name, "spec_form", "1", "detail_path", name + "/New_Node", "node_name", "sku");
        post(TREE, "doit", "save_spec", "spec_form", "1", "detail_path", name + "/New_Node", "node_name", "color");
        // The spec's id is the value of the option whose label is the spec name on the view page;
        // the name goes into the regex as is.
        Matcher m = Pattern.compile("value='(\\d+)'>" + name + "<").matcher(get("/cyvaro/view_spec.jsp").body());
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    void collectionIsCreatedFilledAndDeleted() throws Exception {
        login();
        String specId = spec("Hat");
        String page = "/beldatra/attribute_group.jsp";
        // An empty name is refused with a message, and no collection is made.
        assertTrue(post(page, "doit", "save", "grp_id", "-1", "grp_name", "", "grp_type", "GENERAL", "grp_desc", "").body()
            .contains("No name provided collection"));
        assertTrue(post(page, "doit", "save", "grp_id", "-1", "grp_name", "Core", "grp_type", "GENERAL", "grp_desc", "Core attributes")
            .body().contains("Attribute Collection Successfully Created"));
        // A second collection with the same name is refused.
        assertTrue(post(page, "doit", "save", "grp_id", "-1", "grp_name", "Core", "grp_type", "GENERAL", "grp_desc", "")
            .body().contains("a collection already exists with the given name"));
        // Takes the id from the first delete checkbox on the console, the one for the collection
        // just made.
        Matcher m = Pattern.compile("name='del_grp_ids' value='(\\d+)'").matcher(get("/beldatra/attribute_group_console.jsp").body());
        assertTrue(m.find());
        String groupId = m.group(1);
        String server = "/cyvaro/attributeGroupServer.jsp";
        // A static selection of the whole spec adds all its attributes; the start and max-result
        // pairs page the spec and node lists of the answer, ten each.
        String added = post(server, "doit", "ADD", "attr_group_id", groupId, "spec_start", "0", "spec_max_res", "10", "node_start", "0",
            "node_max_res", "10", "attribute_selection", "<attributeSelection type='static'><spec id='" + specId + "'/></attributeSelection>").body();
        // The answer lists the spec as dynamic and its nodes by full path.
        assertTrue(added.contains("<spec id=\"" + specId + "\" dynamic=\"true\">Hat</spec>") && added.contains(">Hat/color</node>"), added);
        // A dynamic selection of spec Hat with node pattern "col*" removes only the color
        // attribute from the collection.
        String left = post(server, "doit", "DEL", "attr_group_id", groupId, "spec_id", specId, "spec_start", "0", "spec_max_res", "10",
            "node_start", "0", "node_max_res", "10", "attribute_selection",
            "<attributeSelection type='dynamic'><specName>Hat</specName><nodeName>col*</nodeName></attributeSelection>").body();
        assertTrue(left.contains(">Hat/sku</node>") && !left.contains(">Hat/color</node>"), left);
        // The nodeId is the id of the dynamic node named Hat, cut out of the answer by replacing
        // the whole body with its capture group.
        String explorer = post("/cyvaro/specExplorerServer.jsp", "doit", "GROUP_CHILDREN", "specId", specId, "group_name", "Core",
            "nodeId", left.replaceAll("(?s).*<node id=\"(\\d+)\" dynamic=\"true\">Hat</node>.*", "$1")).body();
        // The explorer lists, under the collection, only the attributes still in it.
        assertTrue(explorer.contains(">sku</node>") && !explorer.contains(">color</node>"), explorer);
        assertTrue(post("/beldatra/attribute_group_console.jsp", "doit", "del", "del_grp_ids", groupId).body()
            .contains("Successfully Deleted Attribute Collection(s)"));
        assertFalse(get("/beldatra/attribute_group_console.jsp").body().contains("Core attributes"));
    }

    @Test
    void explorerFindsMovesAndDeletesNodes() throws Exception {
        login();
        String specId = spec("Glove");
        String server = "/cyvaro/specExplorerServer.jsp";
        // The patterns are upper case, yet they find the spec Glove and its node color.
        String found = post(server, "doit", "SEARCH", "specSearchStr", "GLO*", "nodeSearchStr", "*COL*", "start", "0", "maxResults", "10").body();
        assertTrue(found.contains("name=\"Glove\">") && found.contains(">Glove/color</node>"), found);
        String children = post(server, "doit", "GET_CHILDREN", "specId", specId, "nodeId", "rootNode").body();
        // Cuts the id of the node labelled color out of the children list.
        String colorId = children.replaceAll("(?s).*<node id=\"(\\d+)\"[^>]*>color</node>.*", "$1");
        assertTrue(post(server, "doit", "MOVE_UP", "specId", specId, "nodeId", colorId).body().contains("Node [color] moved up."));
        // After the move, color comes before sku among the root's children.
        assertTrue(post(server, "doit", "GET_CHILDREN", "specId", specId, "nodeId", "rootNode").body().matches("(?s).*>color<.*>sku<.*"));
        assertTrue(post(server, "doit", "DELETE_NODE", "specId", specId, "nodeId", colorId).body().contains("Node [color] deleted successfully."));
        // The attribute picker no longer finds color after the node is deleted.
        String picked = post("/beldatra/attributeSelectionServer.jsp", "doit", "SEARCH", "browseMaxResults", "10", "listMaxResults", "10",
            "searchSelection", "<attributeSelection type='dynamic'><specName>Glove</specName></attributeSelection>").body();
        assertTrue(picked.contains(">Glove/sku</node>") && !picked.contains("color"), picked);
    }

    @Test
    void explorerLeavesTheNodesOfAUserWithoutTheModifyRight() throws Exception {
        login();
        String specId = spec("Boot");
        String server = "/cyvaro/specExplorerServer.jsp";
        String children = post(server, "doit", "GET_CHILDREN", "specId", specId, "nodeId", "rootNode").body();
        String skuId = children.replaceAll("(?s).*<node id=\"(\\d+)\"[^>]*>sku</node>.*", "$1");
        // Adds a role and takes its id from the roleIDField in the answer.
        String role = find("name=roleIDField value='(\\d+)'", post("/administration/role_security_access.jsp", "doit", "add_new_role",
            "roleIDField", "-1", "mRoleName", "Boot readers", "mRoleDesc", "Role Boot readers").body());
        // The new user gets only the new role, to which no rights are given here.
        post("/administration/sec_user_role_map.jsp", "doit", "add_new_user", "userIDField", "", "user_name", "bootreader", "last_name",
            "Last", "first_name", "First", "email", "bootreader@acme.example", "new_password", "pw", "confirm_password", "pw", "role_stat", role);
        // Logging in as that user in company "acme" replaces the session that the test started
        // with.
        post("/utils/enterLogin.jsp", "doit", "chk_login", "username", "bootreader", "password", "pw", "company_code", "acme");
        // Without the modify right, the delete does not report success.
        assertFalse(post(server, "doit", "DELETE_NODE", "specId", specId, "nodeId", skuId).body().contains("deleted successfully"));
        // Logging back in as the test's usual user shows the node still in place.
        login();
        assertTrue(post(server, "doit", "GET_CHILDREN", "specId", specId, "nodeId", "rootNode").body().contains(">sku</node>"));
    }
}
