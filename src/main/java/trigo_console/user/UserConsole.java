/*
 * Lists a company's users, optionally narrowed to the members of one organization, with their
 * roles and enabled state, and builds the links, buttons and scripts that act on them. The
 * organization tree and organization ids are read once from the request in the constructor and
 * written back as hidden fields by getBackLinkParameters, so a later page can return to the same
 * filtered list. Row links call view_user and delete_user, and buttons call new_user and
 * users_action. View and new submit the page's view_user_form, while delete and the bulk actions
 * submit this console's users_console_form.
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
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.util.ButtonList;
import austin.util.Checks;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import trigo_console.common.TableConsole;

/**
 * The users of the company (of an organization, organization_id, when one is given): their names,
 * roles and state, with the actions view, settings and delete, and the buttons new user, delete,
 * enable and disable for the users checked. Viewing and adding post the page's view_user_form; the
 * rest post the table form to the user-role page.
 */
public class UserConsole extends TableConsole {

    private final int organizationTreeId;
    private final int organizationId;

    public UserConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) {
        super(ctx, request, out, subMenu);
        // Both ids pass through Checks; the organization id then decides in getTable whether the
        // list is filtered at all.
        organizationTreeId = Checks.checkCategoryTreeId(request.getParameter("organization_tree_id"));
        organizationId = Checks.checkCategoryId(request.getParameter("organization_id"));
    }

    public int getOrganizationTreeId() {
        return organizationTreeId;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    protected String getFormName() {
        return "users_console_form";
    }

    protected int getActionPage() {
        return ResourceList.PAGE_OBJ_ADM_SEC_USER_ROLE_MAP;
    }

    public String getBackLinkParameters() {
        return hidden("organization_tree_id", organizationTreeId) + hidden("organization_id", organizationId);
    }

    protected TableBean getTable() throws Exception {
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        boolean modify = sec.hasAccess(ObjectActionInfo.Security__modify_users);
        TableBean tb = new TableBean(request, ctx, subMenu, "Users", 8,
            new String[] {"", "Username", "Last Name", "First Name", "Email", "Roles", "State", "Actions"}, null, "");
        tb.setSortColumns(new boolean[] {false, true, true, true, true, true, true, false});
        tb.setDefaultSortColumn(1);
        tb.setPageSize(getRowsPerPage(TableRowsPerPageEnum.USER_CONSOLE_ENUM));
        tb.setMsgIfEmpty("There are no users.");
        // Member ids are kept as strings so they can be matched against "" + userId below.
        java.util.Set<String> members = new java.util.HashSet<String>();
        for (String[] m : austin.db.QueryExec.getUsersOfOrganization(ctx, organizationId)) members.add(m[0]);
        for (GenSecScuUser u : GenSecScuUserTable.getByCompany(ctx, ctx.getCompanyId())) {
            // The filter applies only to a valid organization id: with members 5 and 9, user 7 is
            // skipped; with no valid organization every user of the company is listed.
            if (Checks.isCategoryIdValid(organizationId) && !members.contains("" + u.getUserId())) continue;
            StringBuffer roles = new StringBuffer();
            // Roles are read per user and joined with commas, each name HTML-escaped.
            for (GenSecRolRole r : sec.getRolesForUser(u.getUserId(), ctx.getCompanyId())) {
                roles.append(roles.length() > 0 ? ", " : "").append(html(r.getRoleName()));
            }
            // Id and username become two quoted JavaScript arguments; js escapes the name so a
            // quote in it cannot end the string inside the single-quoted onclick.
            String args = "\"" + u.getUserId() + "\", \"" + js(u.getUsername()) + "\"";
            String actions = "<a href='#' onclick='view_user(" + args + "); return false'>view</a>"
                + " | <a href='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_USER_SETTINGS) + "?user_id=" + u.getUserId() + "'>settings</a>"
                + (modify ? " | <a href='#' onclick='delete_user(" + args + "); return false'>delete</a>" : "");
            // The checkbox value joins id and escaped username with '#', e.g. 12#admin, so the
            // bulk actions receive both.
            tb.addRow(new String[] {"<input type=checkbox name=user_chkbox value='" + u.getUserId() + "#" + html(u.getUsername()) + "'>",
                "<a href='#' onclick='view_user(" + args + "); return false'>" + html(u.getUsername()) + "</a>",
                html(u.getLastName()), html(u.getFirstName()), html(u.getUserEmail()), roles.toString(),
                u.isEnabled() ? "enabled" : "disabled", actions});
        }
        return tb;
    }

    public ButtonList getButtons() {
        ButtonList buttons = new ButtonList();
        // Without the privilege the list stays empty and no action buttons are shown.
        if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_users)) {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON), "new user",
                "onclick='new_user(); return false'", true));
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), "delete the users checked",
                "onclick='users_action(\"delete_users\"); return false'", true));
            buttons.addButton("<a href='#' class='button' onclick='users_action(\"enable_users\"); return false'>Enable</a>");
            buttons.addButton("<a href='#' class='button' onclick='users_action(\"disable_users\"); return false'>Disable</a>");
        }
        return buttons;
    }

    public String getJS() {
        // The table form is addressed by the name from getFormName, so it is renamed in one place.
        String f = "document." + getFormName();
        // new_user clears the id and name fields so the target page receives no user; users_action
        // stops with an error when no box is checked, and both it and delete_user rely on
        // isAtLeastOneCheckBoxChecked and showError being defined by the page.
        return "<script language=\"JavaScript\">\n"
            + "function view_user(id, name) { var f = document.view_user_form; f.doit.value = 'view_user'; "
            + "f.userIDField.value = id; f.userNameField.value = name; f.submit(); }\n"
            + "function new_user() { var f = document.view_user_form; f.doit.value = 'new_user'; f.userIDField.value = ''; "
            + "f.userNameField.value = ''; f.submit(); }\n"
            + "function delete_user(id, name) { if (!confirm('Delete the user ' + name + '?')) return; var f = " + f + "; "
            + "f.doit.value = 'ok_delete_user'; f.userIDField.value = id; f.submit(); }\n"
            + "function users_action(doit) { var f = " + f + "; if (!isAtLeastOneCheckBoxChecked(f.user_chkbox)) { "
            + "showError('Please check a user first.'); return; } f.doit.value = doit; f.submit(); }\n"
            + "</script>\n";
    }
}
