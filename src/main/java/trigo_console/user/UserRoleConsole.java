/*
 * Lists the users who hold one role, with checkboxes and buttons to take the role away from the
 * users checked or to enable and disable them. The constructor resolves the role once, from the
 * role_id parameter or else a role_id request attribute, and keeps its id and name. getTable, the
 * table title and getBackLinkParameters all read those two fields. An unknown role leaves an empty
 * table with a "no such role" message instead of an error.
 */
package trigo_console.user;

import austin.context.AustinContext;
import austin.enum_.gen.TableRowsPerPageEnum;
import austin.gendb.GenSecRolRole;
import austin.gendb.GenSecScuUser;
import austin.gendb.GenSecScuUserTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import trigo_console.common.TableConsole;

/**
 * The users given a role (role_id, role_name): their names and state, with the buttons taking the
 * role from the users checked, enabling and disabling them, posted to the role controller.
 */
public class UserRoleConsole extends TableConsole {

    private final int organizationTreeId;
    private final int organizationId;
    private final int roleId;
    private final String roleName;

    public UserRoleConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) throws Exception {
        super(ctx, request, out, subMenu);
        organizationTreeId = Checks.checkCategoryTreeId(request.getParameter("organization_tree_id"));
        organizationId = Checks.checkCategoryId(request.getParameter("organization_id"));
        int id = Checks.checkRoleId(request.getParameter("role_id"));
        // The request attribute is the fallback when the parameter is missing or invalid, for
        // instance when an earlier step on the same request set it.
        if (!Checks.isRoleIdValid(id)) id = Checks.checkRoleId((String) request.getAttribute("role_id"));
        GenSecRolRole role = ((ISecurityAccessHandler) ctx.getSecurityContext()).getRoleInfo(id);
        // When the security context returns no role, the id becomes the value Checks gives for no
        // input and the name becomes empty, which getTable then treats as an invalid role.
        roleId = role == null ? Checks.checkRoleId(null) : id;
        roleName = role == null ? "" : role.getRoleName();
    }

    public int getOrganizationTreeId() {
        return organizationTreeId;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public int getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    protected String getFormName() {
        return "users_for_role_form";
    }

    protected int getActionPage() {
        return ResourceList.PAGE_OBJ_ADM_ROLE_CONTROLLER;
    }

    public String getBackLinkParameters() {
        // All four values go back as hidden fields so the next page can return to the same role
        // and organization.
        return hidden("role_id", roleId) + hidden("role_name", roleName) + hidden("organization_tree_id", organizationTreeId)
            + hidden("organization_id", organizationId);
    }

    protected TableBean getTable() throws Exception {
        TableBean tb = new TableBean(request, ctx, subMenu, "Users of the role '" + html(roleName) + "'", 6,
            new String[] {"", "Username", "Last Name", "First Name", "Email", "State"}, null, "");
        tb.setSortColumns(new boolean[] {false, true, true, true, true, true});
        tb.setDefaultSortColumn(1);
        tb.setPageSize(getRowsPerPage(TableRowsPerPageEnum.USER_CONSOLE_ENUM));
        // The message separates the two empty cases: a valid role that no user holds, and a role
        // that could not be resolved.
        tb.setMsgIfEmpty(Checks.isRoleIdValid(roleId) ? "No user has the role." : "There is no such role.");
        // No user query is run for an invalid role; the empty array yields the empty table.
        GenSecScuUser[] users = Checks.isRoleIdValid(roleId) ? GenSecScuUserTable.getByRole(ctx, roleId, ctx.getCompanyId()) : new GenSecScuUser[0];
        for (GenSecScuUser u : users) {
            // The checkbox value is id#username, the same format UserConsole uses.
            tb.addRow(new String[] {"<input type=checkbox name=user_chkbox value='" + u.getUserId() + "#" + html(u.getUsername()) + "'>",
                "<a href='#' onclick='view_user(\"" + u.getUserId() + "\", \"" + js(u.getUsername()) + "\"); return false'>"
                + html(u.getUsername()) + "</a>", html(u.getLastName()), html(u.getFirstName()), html(u.getUserEmail()),
                u.isEnabled() ? "enabled" : "disabled"});
        }
        return tb;
    }

    public ButtonList getButtons() {
        ButtonList buttons = new ButtonList();
        // Buttons appear only with the modify-users privilege; the delete button removes the role
        // from the users, not the users themselves.
        if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_users)) {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON),
                "take the role from the users checked", "onclick='users_for_role_action(\"delete_users_for_role\"); return false'", true));
            buttons.addButton("<a href='#' class='button' onclick='users_for_role_action(\"enable_users\"); return false'>Enable</a>");
            buttons.addButton("<a href='#' class='button' onclick='users_for_role_action(\"disable_users\"); return false'>Disable</a>");
        }
        return buttons;
    }

    public String getJS() {
        // view_user posts the page's view_user_form; users_for_role_action refuses to submit until
        // a box is checked and relies on isAtLeastOneCheckBoxChecked and showError from the page.
        return "<script language=\"JavaScript\">\n"
            + "function view_user(id, name) { var f = document.view_user_form; f.doit.value = 'view_user'; "
            + "f.userIDField.value = id; f.userNameField.value = name; f.submit(); }\n"
            + "function users_for_role_action(doit) { var f = document." + getFormName() + "; "
            + "if (!isAtLeastOneCheckBoxChecked(f.user_chkbox)) { showError('Please check a user first.'); return; } "
            + "f.doit.value = doit; f.submit(); }\n</script>\n";
    }
}
