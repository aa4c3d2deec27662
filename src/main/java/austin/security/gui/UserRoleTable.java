/*
 * Renders the company's roles as an HTML table with one check box per role, ticking the roles the
 * given user holds, and supplies the script functions that the boxes, links and save button call.
 * getHTML loads the user's role ids into a set, then builds one row per company role. Boxes are
 * disabled unless the logged-in user holds Security__modify_users and the page is not deleting a
 * user. The save button calls modify_user_roles_form, which fills and submits usr_info_form.
 * getHasARole reports on the latest getHTML call, so it must be read after that call.
 */
package austin.security.gui;

import austin.context.AustinContext;
import austin.gendb.GenSecRolRole;
import austin.gendb.GenSecRolRoleTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.util.Checks;
import austin.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * The roles of the company with a box each (role_stat, the role's id), checked for the roles of
 * the user, in the user form; with Security__modify_users the boxes may be changed and saved
 * (modify_user_roles_form posts doit "modify_user_roles").
 */
public class UserRoleTable {

    /**
     * Overwritten by every getHTML call, so one instance used for several users reports only the
     * last of them.
     */
    private String hasARole = "";

    /** "true" when the user shown last has a role, "false" when not; "" before a user is shown. */
    public String getHasARole() {
        return hasARole;
    }

    public String getJS() {
        // Each function expects a form on the page: usr_info_form with fields doit, userIDField
        // and userNameField, or view_role_form with doit, roleIDField and roleNameField. It sets
        // doit and submits that form.
        return "<script language=\"JavaScript\">\n"
            + "function modify_user_roles_form(userIDField, userNameField)\n{\n"
            + "    var f = document.usr_info_form;\n    f.doit.value = \"modify_user_roles\";\n"
            + "    f.userIDField.value = userIDField;\n    f.userNameField.value = userNameField;\n    f.submit();\n    return true;\n}\n"
            + "function view_role(roleIDField, roleNameField)\n{\n"
            + "    var f = document.view_role_form;\n    f.doit.value = \"edit_role\";\n"
            + "    f.roleIDField.value = roleIDField;\n    f.roleNameField.value = roleNameField;\n    f.submit();\n    return true;\n}\n"
            + "</script>\n";
    }

    public String getHTML(HttpServletRequest request, AustinContext ctx, int subMenu, String doit, String doit2, int userId,
            String userName) throws Exception {
        // The security context must implement ISecurityAccessHandler, or this cast throws
        // ClassCastException.
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        Set<Integer> mine = new HashSet<Integer>();
        // For an invalid id, such as a user not yet added, no roles are looked up, so every box
        // stays unchecked and hasARole becomes "false".
        if (Checks.isUserIdValid(userId)) {
            for (GenSecRolRole r : sec.getRolesForUser(userId, ctx.getCompanyId())) mine.add(r.getRoleId());
        }
        hasARole = mine.isEmpty() ? "false" : "true";
        // While a user is being deleted, the boxes are shown read-only even to administrators.
        boolean editable = sec.hasAccess(ObjectActionInfo.Security__modify_users) && !"delete_user".equals(doit);
        // Role names become links that call view_role only for users who may open the role
        // security page; otherwise the name is plain text.
        boolean linked = sec.hasAccess(ObjectActionInfo.PAGE + ResourceList.PAGE_OBJ_ROLE_SECURITY_ACCESS);
        TableBean tb = new TableBean(request, ctx, subMenu, "Roles", 3, new String[] {"", "Role", "Description"}, null, "");
        tb.setMsgIfEmpty("There are no roles.");
        for (GenSecRolRole r : GenSecRolRoleTable.getByCompany(ctx, ctx.getCompanyId())) {
            String name = StringUtils.escapeForHTML(r.getRoleName());
            // The box value is the role id, so the posted role_stat values are the ids of the
            // checked boxes; browsers do not post disabled boxes. The name in the link is escaped
            // for JavaScript and then for HTML, because it sits in a script string inside an HTML
            // attribute. A null description shows as empty.
            tb.addRow(new String[] {"<input type=checkbox name=role_stat value=" + r.getRoleId() + (mine.contains(r.getRoleId()) ? " checked" : "")
                + (editable ? "" : " disabled") + ">", linked ? "<a href='#' onclick='view_role(\"" + r.getRoleId() + "\", \""
                + StringUtils.escapeForHTML(StringUtils.escapeForJS(r.getRoleName())) + "\"); return false'>" + name + "</a>" : name,
                StringUtils.escapeForHTML(StringUtils.checkString(r.getRoleDesc(), ""))});
        }
        // A user without a valid id has nothing to save to, so no button is offered. For example,
        // user 12 gives onclick modify_user_roles_form("12", "<escaped name>").
        String button = editable && Checks.isUserIdValid(userId) ? UtilBean.getSubmitButtonJS(ctx,
            ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "save the roles", "onclick='modify_user_roles_form(\"" + userId
            + "\", \"" + StringUtils.escapeForHTML(StringUtils.escapeForJS(StringUtils.checkString(userName, ""))) + "\"); return false'", true) : "";
        return tb.displayTable() + button + "<br>";
    }
}
