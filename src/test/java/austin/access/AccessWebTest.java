package austin.access;

import austin.WebTest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the tests of the access pages share: roles and access control groups made as the administrator. */
abstract class AccessWebTest extends WebTest {

    protected static final String EDIT_ACG = "/administration/edit_access_control_group.jsp";

    /** Adds a role; returns its id. */
    protected String addRole(String name) throws Exception {
        return find("name=roleIDField value='(\\d+)'", post("/administration/role_security_access.jsp", "doit", "add_new_role",
            "roleIDField", "-1", "mRoleName", name, "mRoleDesc", "Role " + name).body());
    }

    /** Adds an access control group granting the role the actions (Catalog__view_items...) in it; returns its id. */
    protected String addGroup(String name, String roleId, String... actions) throws Exception {
        String[] form = {"doit", "obg_save", "doit2", "new_obg", "obg_id", "-1", "obg_name", name, "obg_desc", "Group " + name,
            "new_role", roleId};
        String[] all = java.util.Arrays.copyOf(form, form.length + 2 * actions.length);
        for (int i = 0; i < actions.length; i++) {
            all[form.length + 2 * i] = "obg_cb_new_" + actions[i];
            all[form.length + 2 * i + 1] = "on";
        }
        return find("name=obg_id value=(\\d+)", post(EDIT_ACG, all).body());
    }

    protected static String find(String regex, String page) {
        Matcher m = Pattern.compile(regex).matcher(page);
        if (!m.find()) throw new AssertionError("no " + regex + " in " + page);
        return m.group(1);
    }
}
