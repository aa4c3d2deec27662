package austin.hierarchies;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/** What the hierarchy tests share: a spec imported, a hierarchy made through its wizard, categories added. */
abstract class HierarchyWebTest extends WebTest {

    static final String CREATE = "/cyvaro/ctr_create.jsp";
    static final String ATTR = "/cyvaro/category_attr.jsp";

    /** Imports a spec of that name and type with the attributes code (required) and label; returns its id. */
    String spec(String name, String type) throws Exception {
        // An empty key leaves the primaryKey attribute out.
        return spec(name, type, "");
    }

    /** Imports a spec as spec(name, type) does, whose primary key is the attribute named (code or label). */
    String spec(String name, String type, String key) throws Exception {
        // The spec has a root node <name> with two nodes: <name>/code, with MIN_OCCURRENCE 1, and
        // <name>/label. A key given adds primaryKey="<name>/<key>", e.g. "Gem/code".
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><spec name=\"" + name + "\" type=\"" + type + "\""
            + (key.isEmpty() ? "" : " primaryKey=\"" + name + "/" + key + "\"") + ">"
            + "<node path=\"" + name + "\" type=\"ROOTNODE\"><node path=\"" + name + "/code\" type=\"TYPE\">"
            + "<attribute name=\"MIN_OCCURRENCE\" value=\"1\"/></node><node path=\"" + name + "/label\" type=\"TYPE\"/></node></spec>";
        // The boundary is made from nanoTime so that each call gets its own. The parts are
        // doit=import, filetype=xml and the file s.xml.
        String b = "----h" + System.nanoTime();
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"doit\"\r\n\r\nimport\r\n--" + b
            + "\r\nContent-Disposition: form-data; name=\"filetype\"\r\n\r\nxml\r\n--" + b
            + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"s.xml\"\r\nContent-Type: text/xml\r\n\r\n" + xml + "\r\n--" + b + "--\r\n";
        // The import's response isn't checked. Success shows only in the spec then being listed.
        client.send(HttpRequest.newBuilder(URI.create(base() + "/cyvaro/import_spec.jsp"))
            .header("Content-Type", "multipart/form-data; boundary=" + b).POST(HttpRequest.BodyPublishers.ofString(body)).build(),
            HttpResponse.BodyHandlers.ofString());
        // If several specs share the name, the first one listed is taken.
        return find("value='(\\d+)'>" + name + "<", get("/cyvaro/view_spec.jsp").body());
    }

    /** Makes a hierarchy through the wizard on a spec, path attribute code, display attribute label; returns the last page. */
    String create(String name, String specId) throws Exception {
        return create(name, specId, "CATEGORY_TREE");
    }

    /** Makes a hierarchy of a type (CategoryTreeTypeEnum) through the wizard, as create(name, specId) does. */
    String create(String name, String specId, String type) throws Exception {
        // The wizard steps are posted in sequence order, 1 to 7.
        post(CREATE, "doit", "new");
        post(CREATE, "doit", "select_string_bean", "sequence", "1", "string_bean", name);
        post(CREATE, "doit", "select_yes_no_inheritance", "sequence", "2", "sb_yes_no_inheritance", "N");
        // Step 3's page lists the spec's nodes. The display attribute (label) and the path
        // attribute (code) are picked from it by their path ending.
        String page = post(CREATE, "doit", "select_spec_PrimaryKey", "sequence", "3", "sb_spec_PrimaryKey", specId).body();
        post(CREATE, "doit", "select_attribute_display_attribute", "sequence", "4", "sb_attribute_display_attribute",
            find("value='(\\d+)'[ a-z]*>[^<]*/label<", page));
        post(CREATE, "doit", "select_attribute_path_attribute", "sequence", "5", "sb_attribute_path_attribute",
            find("value='(\\d+)'[ a-z]*>[^<]*/code<", page));
        post(CREATE, "doit", "select_selecttreetype", "sequence", "6", "sb_selecttreetype", type);
        return post(CREATE, "doit", "select_selectobjectgroup", "sequence", "7", "sb_selectobjectgroup", "1").body();
    }

    /** The id of a hierarchy by its name (the console shows a page of them only). */
    String treeId(String name) throws Exception {
        // Returns null when no hierarchy has the name. If names repeat, it returns the first row's
        // id.
        try (java.sql.Connection c = austin.db.Database.getConnection();
             java.sql.PreparedStatement ps = c.prepareStatement("select ctr_id from tctg_ctr_category_tree where ctr_name = ?")) {
            ps.setString(1, name);
            java.sql.ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * The first category_id on the data entry page is taken as the root.
     */
    String rootId(String treeId) throws Exception {
        return find("category_id=(\\d+)", post("/cyvaro/category_data_entry.jsp", "ctr_id", treeId).body());
    }

    /** Adds a category (name, display value) below another; returns its id. */
    String category(String treeId, String parentId, String name, String display, String labelNode) throws Exception {
        // new_category hands out the new id. submit_add_category must repeat the tree, parent and
        // version with that id to save it.
        String page = post(ATTR, "doit", "new_category", "ctr_id", treeId, "add_parent_id", parentId, "version_id", "999999999").body();
        String id = find("name=category_id value='(\\d+)'", page);
        // The display value goes into the label node's field, node_<id>.
        assertTrue(post(ATTR, "doit", "submit_add_category", "ctr_id", treeId, "add_parent_id", parentId, "version_id", "999999999",
            "category_id", id, "cat_new_name", name, "node_" + labelNode, display).body().contains("Category saved."));
        return id;
    }

    /** The id of the label node of a hierarchy's spec, from its display attribute control. */
    String labelNode(String treeId) throws Exception {
        // The label node is the option selected in the display attribute control whose path ends
        // in /label.
        return find("value='(\\d+)' selected>[^<]*/label<", post("/cyvaro/category_tree_detail.jsp", "doit", "edit", "ctr_id", treeId).body());
    }
}
