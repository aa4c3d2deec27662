/*
 * Lists the company's roles with a user count and links, sorted by role by default, one page at a
 * time. Every link and button calls a script from getJS, which fills and posts the page's
 * view_role_form, display_users_for_role_form or custom_tools_map_form. The privilege to modify
 * role access decides whether the delete link and the new and delete buttons appear.
 */
package trigo_console.role;

import austin.context.AustinContext;
import austin.enum_.gen.TableRowsPerPageEnum;
import austin.gendb.GenSecRolRole;
import austin.gendb.GenSecRolRoleTable;
import austin.gendb.GenSecScuUserTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.util.ButtonList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import trigo_console.common.TableConsole;

/**
 * The roles of the company, with the actions edit (the role's access), users, scripts and delete,
 * and the buttons new role, delete for the roles checked and system-wide access. They post the
 * page's forms view_role_form, display_users_for_role_form and custom_tools_map_form.
 */
public class RoleConsole extends TableConsole {

    public RoleConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) {
        super(ctx, request, out, subMenu);
    }

    protected String getFormName() {
        return "roles_console_form";
    }

    protected int getActionPage() {
        return ResourceList.PAGE_OBJ_ROLE_SECURITY_ACCESS;
    }

    public String getBackLinkParameters() {
        return "";
    }

    protected TableBean getTable() throws Exception {
        // Read once here, it decides for every row whether the delete link is shown.
        boolean modify = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_roles_access);
        TableBean tb = new TableBean(request, ctx, subMenu, "Roles", 5, new String[] {"", "Role", "Description", "Users", "Actions"}, null, "");
        tb.setSortColumns(new boolean[] {false, true, true, true, false});
        tb.setDefaultSortColumn(1);
        // The page size comes from the rows-per-page setting of the role console.
        tb.setPageSize(getRowsPerPage(TableRowsPerPageEnum.ROLE_CONSOLE_ENUM));
        tb.setMsgIfEmpty("There are no roles.");
        for (GenSecRolRole r : GenSecRolRoleTable.getByCompany(ctx, ctx.getCompanyId())) {
            // Both arguments are quoted JS strings; the name is escaped for JS.
            String args = "\"" + r.getRoleId() + "\", \"" + js(r.getRoleName()) + "\"";
            // One user query per role, used only for the count.
            int users = GenSecScuUserTable.getByRole(ctx, r.getRoleId(), ctx.getCompanyId()).length;
            String actions = "<a href='#' onclick='edit_role(" + args + "); return false'>edit</a>"
                + " | <a href='#' onclick='users_of_role(" + args + "); return false'>users</a>"
                + " | <a href='#' onclick='scripts_of_role(" + args + "); return false'>scripts</a>"
                + (modify ? " | <a href='#' onclick='delete_role(" + args + "); return false'>delete</a>" : "");
            // The checkbox value has the form "id#name", which delete_roles joins with '|'; for
            // example two checked roles give "3#Admin|5#Editors".
            tb.addRow(new String[] {"<input type=checkbox name=role_chkbox value='" + r.getRoleId() + "#" + html(r.getRoleName()) + "'>",
                "<a href='#' onclick='edit_role(" + args + "); return false'>" + html(r.getRoleName()) + "</a>",
                html(r.getRoleDesc()), "<a href='#' onclick='users_of_role(" + args + "); return false'>" + users + "</a>", actions});
        }
        return tb;
    }

    public ButtonList getButtons() {
        ButtonList buttons = new ButtonList();
        // Without the modify privilege, only the system-wide access link is shown.
        if (((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_roles_access)) {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_NEW_BUTTON), "new role",
                "onclick='new_role(); return false'", true));
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), "delete the roles checked",
                "onclick='delete_roles(); return false'", true));
        }
        // A plain link that is always offered, whatever the user's privileges.
        buttons.addButton("<a class='button' href='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_EDIT_SYSTEM_WIDE_ACCESS) + "'>System-wide Access</a>");
        return buttons;
    }

    /**
     * role_form sets the role fields of view_role_form and posts it; new_role sends id -1 and an
     * empty name. delete_roles walks the checkboxes through the page's getLength and getObject
     * helpers and shows an error when none is checked.
     */
    public String getJS() {
        return "<script language=\"JavaScript\">\n"
            + "function role_form(doit, id, name) { var f = document.view_role_form; f.doit.value = doit; f.roleIDField.value = id; "
            + "f.roleNameField.value = name; f.role_chkbox.value = id + '#' + name; f.submit(); }\n"
            + "function edit_role(id, name) { role_form('edit_role', id, name); }\n"
            + "function delete_role(id, name) { role_form('delete_role', id, name); }\n"
            + "function new_role() { role_form('new_role', '-1', ''); }\n"
            + "function delete_roles() { var boxes = document." + getFormName() + ".role_chkbox; var list = '';\n"
            + "  for (var i = 0; i < getLength(boxes); i++) { var b = getObject(boxes, getLength(boxes), i); "
            + "if (b.checked) list += (list == '' ? '' : '|') + b.value; }\n"
            + "  if (list == '') { showError('Please check a role first.'); return; }\n"
            + "  var f = document.view_role_form; f.doit.value = 'delete_roles'; f.role_chkbox.value = list; f.submit(); }\n"
            + "function users_of_role(id, name) { var f = document.display_users_for_role_form; f.role_id.value = id; "
            + "f.role_name.value = name; f.submit(); }\n"
            + "function scripts_of_role(id, name) { var f = document.custom_tools_map_form; f.role_id.value = id; "
            + "f.role_name.value = name; f.submit(); }\n</script>\n";
    }
}
