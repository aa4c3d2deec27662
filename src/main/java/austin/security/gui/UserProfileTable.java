/*
 * Builds the profile part of the user form. getHTML takes the values from the stored user, if it
 * belongs to the context's company, or else from the posted parameters. It shows them as inputs
 * when the user may be modified, and otherwise as text with hidden inputs. It then adds a delete
 * button when doit is "delete_user", or a save button for an editable stored user.
 */
package austin.security.gui;

import austin.context.AustinContext;
import austin.gendb.GenSecScuUser;
import austin.gendb.GenSecScuUserTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.util.Checks;
import austin.util.StringUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * The profile of a user in the user form (usr_info_form): fields user_name, last_name,
 * first_name, title, email, address, phone and fax, with a button to save them
 * (modify_usr_profile_form) or, for doit "delete_user", to delete the user (ok_delete_user_roles_form).
 */
public class UserProfileTable {

    /**
     * Each row holds a parameter name, a label and a marker; a non-empty marker adds " *" to the
     * label. The row order must match the order in values().
     */
    private static final String[][] FIELDS = {{"user_name", "Username", "*"}, {"last_name", "Last Name", "*"},
        {"first_name", "First Name", "*"}, {"title", "Title", ""}, {"email", "Email", "*"}, {"address", "Address", ""},
        {"phone", "Phone", ""}, {"fax", "Fax", ""}};

    public String getJS() {
        return "";
    }

    /** The values of a user, in the order of FIELDS. */
    private static String[] values(GenSecScuUser u) {
        return new String[] {u.getUsername(), u.getLastName(), u.getFirstName(), u.getUserTitle(), u.getUserEmail(),
            u.getUserAddress(), u.getUserPhone(), u.getUserFax()};
    }

    /** The table for the user userId, or for a new user (the values posted, if any) when there is none. */
    public String getHTML(HttpServletRequest request, AustinContext ctx, int subMenu, String doit, int userId, String newUserName,
            String newFirstName, String newLastName) throws Exception {
        GenSecScuUser u = Checks.isUserIdValid(userId) ? GenSecScuUserTable.getById(ctx, userId) : null;
        // A user of another company is handled like a new one: the posted values are shown, and
        // mayModify is asked about -1.
        if (u != null && u.getCompanyId() != ctx.getCompanyId()) u = null;
        String[] values = new String[FIELDS.length];
        if (u != null) {
            values = values(u);
        } else {
            // A missing parameter gives null, which becomes "" below.
            for (int i = 0; i < FIELDS.length; i++) values[i] = request.getParameter(FIELDS[i][0]);
        }
        boolean deleting = "delete_user".equals(doit);
        // While deleting, the profile is read-only even for someone allowed to change it.
        boolean editable = !deleting && UserView.mayModify(ctx, u == null ? -1 : userId);
        TableBean tb = new TableBean(request, ctx, subMenu, "User Profile", 2, null, null, "");
        tb.setType(TableBean.TYPE_PROPERTIES);
        for (int i = 0; i < FIELDS.length; i++) {
            // Escaped because the value goes both into a quoted HTML attribute and into page text.
            // In read-only rows the hidden input still posts the value with the form.
            String v = StringUtils.escapeForHTML(StringUtils.checkString(values[i], ""));
            tb.addRow(new String[] {FIELDS[i][1] + (FIELDS[i][2].length() > 0 ? " *" : ""), editable
                ? "<input class=\"form\" type=text name=" + FIELDS[i][0] + " size=40 value=\"" + v + "\">"
                : v + "<input type=hidden name=" + FIELDS[i][0] + " value=\"" + v + "\">"});
        }
        StringBuffer b = new StringBuffer(tb.displayTable());
        if (u != null && deleting && UserView.mayModify(ctx, userId)) {
            StringBuffer args = new StringBuffer("\"" + userId + "\"");
            String[] v = values(u);
            // Sets the argument order for ok_delete_user_roles_form: the user id, then last name,
            // first name, username, title, email, address, phone, fax, and last organization_id,
            // or "-1" when it is absent.
            int[] order = {1, 2, 0, 3, 4, 5, 6, 7};
            // JavaScript escaping comes first, then HTML escaping, since each value is a
            // JavaScript string literal inside the onclick attribute.
            for (int i : order) args.append(", \"").append(StringUtils.escapeForHTML(StringUtils.escapeForJS(StringUtils.checkString(v[i], "")))).append('"');
            args.append(", \"").append(StringUtils.escapeForHTML(StringUtils.escapeForJS(StringUtils.checkString(request.getParameter("organization_id"), "-1")))).append('"');
            b.append(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), "delete the user",
                "onclick='ok_delete_user_roles_form(" + args + "); return false'", true));
        } else if (u != null && editable) {
            // The save button appears only for a stored user of this company that may be modified,
            // and not while deleting.
            b.append(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "save the profile",
                "onclick='modify_usr_profile_form(\"" + userId + "\"); return false'", true));
        }
        return b.append("<br>").toString();
    }
}
