/*
 * Builds a file spec and a destination spec with one attribute each, and maps one to the other in
 * the spec map wizard. The map is then shown, edited and deleted from the mapping console. The
 * spec helper returns the spec id together with its attribute's node id. The map form names each
 * destination field "ita_" plus the destination node id and takes as value a source made of -1,
 * the source spec id and the source node id, joined by "|". Deleting the file spec is refused
 * while the map still uses it.
 */
package austin.specs;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Spec maps from a file spec to a destination spec, and the mapping console. */
class SpecMapPagesTest extends WebTest {

    private static final String TREE = "/cyvaro/spec_tree.jsp";
    private static final String MAP = "/cyvaro/spec_map.jsp";

    /** A spec of a type with one attribute, and that attribute's node id: {spec id, node id}. */
    private String[] spec(String type, String name, String attr) throws Exception {
        post(TREE, "doit", "new");
        post(TREE, "doit", "select_selectspectype", "sequence", "1", "sb_selectspectype", type);
        post(TREE, "doit", "select_selectspecname", "sequence", "2", "spec_name", name);
        // Only a file spec has the extra step 3, here a delimited file with a comma as delimiter.
        if (type.equals("FILE_SPEC")) post(TREE, "doit", "select_selectspectypedetails", "sequence", "3", "spec_file_type", "DELIMITED", "spec_delim", ",");
        post(TREE, "doit", "new_node", "node_path", name, "spec_form", "1", "detail_path", name);
        post(TREE, "doit", "save_spec", "spec_form", "1", "detail_path", name + "/New_Node", "node_name", attr);
        Matcher m = Pattern.compile("value='(\\d+)'>" + name + "<").matcher(get("/cyvaro/view_spec.jsp").body());
        assertTrue(m.find());
        // The attribute's node id is read from the explorer's list of the spec's root children.
        Matcher n = Pattern.compile("<node id=\"(\\d+)\"[^>]*>" + attr + "<").matcher(
            post("/cyvaro/specExplorerServer.jsp", "doit", "GET_CHILDREN", "specId", m.group(1), "nodeId", "rootNode").body());
        assertTrue(n.find());
        return new String[] {m.group(1), n.group(1)};
    }

    @Test
    void mapIsMadeShownEditedAndDeleted() throws Exception {
        login();
        String[] feed = spec("FILE_SPEC", "Feed", "code");
        String[] shoe = spec("DESTINATION_SPEC", "Shoe", "sku");
        post(MAP, "doit", "new_map_with_type", "sequence", "2", "map_type", "FILE_SPEC_CATALOG_SPEC_MAP");
        post(MAP, "doit", "select_spec_source", "sequence", "2", "sb_spec_source", feed[0]);
        // The answer to the destination step is the mapping table, with one field per destination
        // attribute.
        String table = post(MAP, "doit", "select_spec_destination", "sequence", "4", "sb_spec_destination", shoe[0]).body();
        assertTrue(table.contains("Source (Feed) to Destination (Shoe) Mapping") && table.contains("name='ita_" + shoe[1] + "'"), table);
        // The source value for the field is -1, the source spec id and the source node id, joined
        // by "|".
        String src = "-1|" + feed[0] + "|" + feed[1];
        assertTrue(post(MAP, "doit", "spec_map", "sequence", "5", "spec_map_id", "-1", "map_name", "FeedToShoe",
            "ita_" + shoe[1], src).body().contains("Mapping successfully inserted"));
        // The map's id comes from the first edit link on the mapping console.
        Matcher m = Pattern.compile("submitMapEditForm\\(\"(\\d+)\"").matcher(get("/cyvaro/mapping_console.jsp").body());
        assertTrue(m.find());
        String shown = post(MAP, "doit", "view_map", "sequence", "5", "spec_map_id", m.group(1)).body();
        assertTrue(shown.contains("Map Name: FeedToShoe") && shown.contains("<td>code</td>"), shown);
        // The edit form offers the field filled with the same source value that was saved.
        assertTrue(post(MAP, "doit", "edit_map", "sequence", "5", "spec_map_id", m.group(1)).body()
            .contains("name='ita_" + shoe[1] + "' value='" + src + "'"));
        // The feed spec is opened and made editable, so that the delete below applies to it.
        post(TREE, "doit", "view", "specid", feed[0]);
        post(TREE, "readonly", "false", "specid", feed[0]);
        // The delete is refused while the map still uses the spec.
        assertTrue(post(TREE, "doit", "delete_spec", "node_path", "").body().contains("could not be deleted: it is in use"));
        assertTrue(post("/cyvaro/mapping_console.jsp", "doit", "delete_map", "spec_map_id", m.group(1)).body()
            .contains("Spec Map [FeedToShoe] deleted successfully."));
        // After the delete, the console no longer lists the map by name.
        assertFalse(get("/cyvaro/mapping_console.jsp").body().contains("FeedToShoe"));
    }
}
