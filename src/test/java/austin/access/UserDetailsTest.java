/*
 * Builds an organization hierarchy by hand, posting the hierarchy wizard step by step as
 * addHierarchy does but with ORGANIZATION_TREE as its type. It then checks that the details page
 * of user 1 shows that user's last name and offers the hierarchy among the organizations
 * available.
 */
package austin.access;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The details of a user, with the organizations of the company's organization hierarchies to choose from. */
class UserDetailsTest extends AccessWebTest {

    @Test
    void theDetailsOfAUserListTheOrganizations() throws Exception {
        login();
        String spec = addSpec("Unit", "unit");
        String create = "/cyvaro/ctr_create.jsp";
        post(create, "doit", "select_string_bean", "sequence", "1", "string_bean", "Departments");
        post(create, "doit", "select_yes_no_inheritance", "sequence", "2", "sb_yes_no_inheritance", "N");
        // The spec's only leaf is listed as Unit/unit; its option value is the node id used for
        // both the display and the path attribute.
        String node = find("<option value='(\\d+)'>Unit/unit<", post(create, "doit", "select_spec_PrimaryKey", "sequence", "3",
            "sb_spec_PrimaryKey", spec).body());
        post(create, "doit", "select_attribute_display_attribute", "sequence", "4", "sb_attribute_display_attribute", node);
        post(create, "doit", "select_attribute_path_attribute", "sequence", "5", "sb_attribute_path_attribute", node);
        post(create, "doit", "select_selecttreetype", "sequence", "6", "sb_selecttreetype", "ORGANIZATION_TREE");
        post(create, "doit", "select_selectobjectgroup", "sequence", "7", "sb_selectobjectgroup", "1");
        // User 1 is the seeded administrator, as the last-name check below shows.
        String details = get("/administration/adm_user_details.jsp?user_id=1").body();
        assertTrue(details.contains("name=lastName size=40 value='Administrator'"));
        // (?s) lets .* cross lines, and matches() needs the whole page to match, hence the leading
        // and trailing .*.
        assertTrue(details.matches("(?s).*name='Organizations_available'>.*>Departments</option>.*"));
    }
}
