/*
 * Uses the mapping page to put a new hierarchy and then a new workflow into a new group, checking
 * the counts on the group console after each. It also uses the locales page to give a role a
 * locale in a hierarchy, checked through the role's edit page. Both pages are wizards kept in the
 * session and posted step by step in sequence order.
 */
package austin.access;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Objects put into access control groups, and the locales of a role in a container. */
class MapObjectTest extends AccessWebTest {

    @Test
    void aHierarchyIsMappedToAGroup() throws Exception {
        login();
        String obg = addGroup("Colorful", addRole("Painters"), "Hierarchy__list");
        String tree = addHierarchy("Colors", addSpec("Paint", "hue"), "hue");
        String map = "/administration/map_object_to_access_control_group.jsp";
        // Step 1 of this wizard was already posted by addHierarchy, which read the hierarchy id
        // from its answer, so this post goes on at step 2 in the same session.
        post(map, "doit", "select_selectobject", "sequence", "2", "sb_selectobject", tree);
        assertTrue(post(map, "doit", "select_selectobjectgroup", "sequence", "3", "sb_selectobjectgroup", obg).body()
            .contains("Hierarchy Colors successfully mapped to Access Control Group"));
        // The new group holds just this hierarchy, so the console counts 1.
        assertTrue(get("/administration/access_control_group_console.jsp").body().contains("<td>1 hierarchies</td>"));

        String setup = "/talladex/workflow_setup.jsp";
        get(setup + "?doit=new_wfl");
        // The workflow is saved in group 1 and then mapped into the new group below.
        post(setup, "doit", "save_wfl", "doit2", "new_wfl", "wfl_name", "Approve", "wfl_desc", "d", "wfl_container_type", "CATALOG",
            "object_group_id", "1");
        // Posting step 1 again with another type restarts the wizard; its list now offers Approve,
        // whose id is read here.
        String flow = find("<option value='(\\d+)'>Approve<", post(map, "doit", "select_selectobjecttype", "sequence", "1",
            "sb_selectobjecttype", "14").body());
        post(map, "doit", "select_selectobject", "sequence", "2", "sb_selectobject", flow);
        post(map, "doit", "select_selectobjectgroup", "sequence", "3", "sb_selectobjectgroup", obg);
        // Both objects now count toward the group.
        assertTrue(get("/administration/access_control_group_console.jsp").body().contains("<td>1 hierarchies, 1 workflows</td>"));
    }

    @Test
    void aRoleIsGivenLocalesInAHierarchy() throws Exception {
        login();
        String role = addRole("Translators");
        String tree = addHierarchy("Languages", addSpec("Tongue", "code"), "code");
        String locales = "/administration/map_container_to_locales.jsp";
        // Four steps in turn: role, object type, the hierarchy, then the locale; the last post
        // saves the mapping.
        post(locales, "doit", "select_selectrole", "sequence", "1", "sb_selectrole", role);
        post(locales, "doit", "select_selectobjecttype", "sequence", "2", "sb_selectobjecttype", "5");
        post(locales, "doit", "select_selectobject", "sequence", "3", "sb_selectobject", tree);
        assertTrue(post(locales, "doit", "select_selectlocales", "sequence", "4", "sb_selectlocales", "en_US").body()
            .contains("Successfully mapped locales to role"));
        // The role's edit page for group 1 must list the hierarchy among the role's mappings.
        assertTrue(post("/administration/role_security_access.jsp", "doit", "edit_role", "roleIDField", role, "obg_id", "1").body()
            .contains("Hierarchy: Languages"));
    }
}
