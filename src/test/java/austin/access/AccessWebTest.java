package austin.access;

import austin.WebTest;


/** What the tests of the access pages share: roles and access control groups made as the administrator. */
abstract class AccessWebTest extends WebTest {

    protected static final String EDIT_ACG = "/administration/edit_access_control_group.jsp";

    /** Adds a role; returns its id. */
    protected String addRole(String name) throws Exception {
        // The role id -1 asks for a new role. The page answers with the new id in roleIDField.
        return find("name=roleIDField value='(\\d+)'", post("/administration/role_security_access.jsp", "doit", "add_new_role",
            "roleIDField", "-1", "mRoleName", name, "mRoleDesc", "Role " + name).body());
    }

    /** Adds an access control group granting the role the actions (Catalog__view_items...) in it; returns its id. */
    protected String addGroup(String name, String roleId, String... actions) throws Exception {
        // obg_id -1 makes a new group. Each action comes as a checked obg_cb_new_<action> box for
        // the new_role.
        String[] form = {"doit", "obg_save", "doit2", "new_obg", "obg_id", "-1", "obg_name", name, "obg_desc", "Group " + name,
            "new_role", roleId};
        // The copy is padded with nulls, which the loop fills as name/value pairs.
        String[] all = java.util.Arrays.copyOf(form, form.length + 2 * actions.length);
        for (int i = 0; i < actions.length; i++) {
            all[form.length + 2 * i] = "obg_cb_new_" + actions[i];
            all[form.length + 2 * i + 1] = "on";
        }
        return find("name=obg_id value=(\\d+)", post(EDIT_ACG, all).body());
    }

    /** Adds a primary spec with the attributes (leaves below its root); returns its id. */
    protected String addSpec(String name, String... attributes) throws Exception {
        String tree = "/cyvaro/spec_tree.jsp";
        // Each post is one step of the spec wizard, in sequence order.
        post(tree, "doit", "new");
        post(tree, "doit", "select_selectspectype", "sequence", "1", "sb_selectspectype", "PRIMARY_SPEC");
        post(tree, "doit", "select_selectspecname", "sequence", "2", "spec_name", name);
        for (String a : attributes) {
            // Each attribute is made as New_Node under the root, then renamed, so only one
            // New_Node exists at a time.
            post(tree, "doit", "new_node", "node_path", name, "spec_form", "1", "detail_path", name);
            post(tree, "doit", "save_spec", "spec_form", "1", "detail_path", name + "/New_Node", "node_name", a, "node_path", name + "/New_Node");
        }
        return find("value='(\\d+)'>" + name + "<", get("/cyvaro/view_spec.jsp").body());
    }

    /** Adds a hierarchy on a spec, in the default group, named after its attribute; returns its id. */
    protected String addHierarchy(String name, String specId, String attribute) throws Exception {
        String create = "/cyvaro/ctr_create.jsp";
        post(create, "doit", "select_string_bean", "sequence", "1", "string_bean", name);
        post(create, "doit", "select_yes_no_inheritance", "sequence", "2", "sb_yes_no_inheritance", "N");
        String page = post(create, "doit", "select_spec_PrimaryKey", "sequence", "3", "sb_spec_PrimaryKey", specId).body();
        // The attribute's node is the option whose path ends in "/" plus the attribute.
        String node = find("<option value='(\\d+)'>[^<]*/" + attribute + "<", page);
        post(create, "doit", "select_attribute_display_attribute", "sequence", "4", "sb_attribute_display_attribute", node);
        post(create, "doit", "select_attribute_path_attribute", "sequence", "5", "sb_attribute_path_attribute", node);
        post(create, "doit", "select_selecttreetype", "sequence", "6", "sb_selecttreetype", "CATEGORY_TREE");
        // Group 1 is the default group.
        post(create, "doit", "select_selectobjectgroup", "sequence", "7", "sb_selectobjectgroup", "1");
        // The hierarchy's id is read from the object list of the mapping page.
        return find("<option value='(\\d+)'>" + name + "<", post("/administration/map_object_to_access_control_group.jsp",
            "doit", "select_selectobjecttype", "sequence", "1", "sb_selectobjecttype", "5").body());
    }

    /** The form fields of a, then those of b. */
    protected static String[] with(String[] a, String... b) {
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** Adds an attribute collection holding an attribute of a spec; returns its id. */
    protected String addCollection(String name, String spec, String attribute) throws Exception {
        post("/beldatra/attribute_group.jsp", "doit", "save", "grp_id", "-1", "grp_name", name, "grp_type", "GENERAL", "grp_desc", "");
        // The collection's id is read from the link on its name in the console.
        String id = find("'(\\d+)'\\); return false\">" + name + "<", get("/beldatra/attribute_group_console.jsp").body());
        // The collection picks the attribute by spec name and node name, not by id.
        post("/cyvaro/attributeGroupServer.jsp", "doit", "ADD", "attr_group_id", id, "spec_start", "0", "spec_max_res", "10", "node_start",
            "0", "node_max_res", "10", "attribute_selection", "<attributeSelection type='dynamic'><specName>" + spec
            + "</specName><nodeName>" + attribute + "</nodeName></attributeSelection>");
        return id;
    }

    /** Adds a catalog on a spec with a primary hierarchy; returns its id. */
    protected String addCatalog(String name, String specId, String treeId) throws Exception {
        String console = "/cyvaro/ctg_console.jsp";
        post(console, "doit", "new_catalog");
        post(console, "doit", "select_spec_Catalog Spec", "sequence", "1", "sb_spec_Catalog Spec", specId);
        post(console, "doit", "select_string_bean", "sequence", "2", "string_bean", name);
        String made = post(console, "doit", "select_category_tree_primary", "sequence", "3", "sb_category_tree_primary", treeId).body();
        // The lookahead stops at the next radio_ctg_id, so the id found is the one just before the
        // name, not an earlier catalog's.
        return find("radio_ctg_id value='(\\d+)'>(?:(?!radio_ctg_id).)*?>" + name + "<", made);
    }

    /** Adds a user of the role with the password "pw". */
    protected void addUser(String username, String roleId) throws Exception {
        // An empty userIDField makes a new user.
        post("/administration/sec_user_role_map.jsp", "doit", "add_new_user", "userIDField", "", "user_name", username, "last_name", "Last",
            "first_name", "First", "email", username + "@acme.example", "new_password", "pw", "confirm_password", "pw", "role_stat", roleId);
    }

    protected String loginAs(String username) throws Exception {
        // "pw" is the password addUser gives.
        return post("/utils/enterLogin.jsp", "doit", "chk_login", "username", username, "password", "pw", "company_code", "acme").body();
    }
}
