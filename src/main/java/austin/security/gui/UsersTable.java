/*
 * Enables, disables or deletes users of the current company, one user or several checked users,
 * for holders of Security__modify_users. doAction screens doit with a regular expression and
 * gathers the target users through add, which drops ids that are not found or belong to another
 * company. It then applies the action to each user and reports a comma-separated list of the
 * escaped usernames in showMessage.
 */
package austin.security.gui;

import austin.context.AustinContext;
import austin.db.Query;
import austin.gendb.GenSecScuUser;
import austin.gendb.GenSecScuUserTable;
import austin.gendb.GenSecUrmUserRoleMapTable;
import austin.jspTools.UtilBean;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.util.Checks;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The actions on users of the users' table (doit): ok_delete_user and enable_user / disable_user
 * on the user userIDField; delete_users, enable_users and disable_users on the users checked
 * (user_chkbox, "<id>#<username>"). The outcome goes to the request attribute showMessage.
 */
public class UsersTable {

    public void doAction(HttpServletRequest request, AustinContext ctx) throws Exception {
        String doit = StringUtils.checkString(request.getParameter("doit"), "-1");
        // The pattern matches ok_delete_user, delete_users, enable_user, enable_users,
        // disable_user and disable_users; any other doit returns without a message.
        if (!doit.matches("ok_delete_user|delete_users|(enable|disable)_users?")) return;
        if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_users)) {
            request.setAttribute("showMessage", UtilBean.showError(ctx, "You may not change users."));
            return;
        }
        List<GenSecScuUser> users = new ArrayList<GenSecScuUser>();
        // A "_users" suffix means the checked list. Only the id before "#" is used, so "42#bob"
        // gives "42".
        if (doit.endsWith("_users")) {
            String[] checked = request.getParameterValues("user_chkbox");
            for (int i = 0; checked != null && i < checked.length; i++) add(ctx, users, checked[i].split("#")[0]);
        } else {
            add(ctx, users, request.getParameter("userIDField"));
        }
        StringBuffer names = new StringBuffer();
        for (GenSecScuUser u : users) {
            if (doit.startsWith("enable") || doit.startsWith("disable")) {
                u.setEnabled(doit.startsWith("enable"));
                GenSecScuUserTable.update(ctx, u);
            } else {
                // The user's role mappings and settings rows are deleted before the user row
                // itself.
                GenSecUrmUserRoleMapTable.deleteByUser(ctx, u.getUserId());
                new Query(ctx, "delete from tper_ust_user_setting where ust_user_id = ?", new Object[] {u.getUserId()}).executeUpdate();
                GenSecScuUserTable.delete(ctx, u.getUserId());
            }
            names.append(names.length() > 0 ? ", " : "").append(StringUtils.escapeForHTML(u.getUsername()));
        }
        // ok_delete_user and delete_users both report "deleted".
        String done = doit.startsWith("enable") ? "enabled" : doit.startsWith("disable") ? "disabled" : "deleted";
        // If no target user was found, an error is shown even though doit was valid.
        request.setAttribute("showMessage", users.isEmpty() ? UtilBean.showError(ctx, "No user was selected.")
            : UtilBean.showResult(ctx, "These users were " + done + ": " + names + "."));
    }

    /** Adds the user of this id if it is a user of the company. */
    private static void add(AustinContext ctx, List<GenSecScuUser> users, String id) throws Exception {
        GenSecScuUser u = GenSecScuUserTable.getById(ctx, Checks.checkUserId(id));
        if (u != null && u.getCompanyId() == ctx.getCompanyId()) users.add(u);
    }
}
