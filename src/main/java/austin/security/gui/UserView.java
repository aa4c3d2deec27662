/*
 * Carries out the form posts of the user page and stores each action's HTML outcome in the request
 * attribute showMessage. doAction reads doit and userIDField from the parameters, falling back to
 * request attributes when they are absent or invalid. It checks Security__modify_users and then
 * calls addUser, saveUser, resetPassword or setRoles. The helpers checkProfile and readPassword
 * return error lines that end in "<br>", which the callers concatenate; an empty string means no
 * errors. Before a change, each action checks that the user, or each role, belongs to the
 * context's company, and the role update replaces the user's whole role mapping.
 */
package austin.security.gui;

import austin.context.AustinContext;
import austin.gendb.GenSecRolRole;
import austin.gendb.GenSecRolRoleTable;
import austin.gendb.GenSecScuUser;
import austin.gendb.GenSecScuUserTable;
import austin.gendb.GenSecUrmUserRoleMap;
import austin.gendb.GenSecUrmUserRoleMapTable;
import austin.gendb.GenTable;
import austin.jspTools.UtilBean;
import austin.security.ObjectActionInfo;
import austin.security.SecurityContext;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.IUserData;
import austin.util.Checks;
import austin.util.StringUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * The view of one user: its tables (profile, password, roles, organizations), and the actions
 * their forms post (doit): add_new_user, save_usr_info, modify_usr_profile, usr_profile (the
 * user's own profile), reset_password and modify_user_roles. An action tells its outcome in the
 * request attribute showMessage; add_new_user puts the new user's id in userIDField.
 */
public class UserView {

    /**
     * Each getter returns a new renderer, so state such as UserRoleTable's hasARole is never
     * shared between getter calls.
     */
    public UserProfileTable getUserProfileTable() {
        return new UserProfileTable();
    }

    public PasswordTable getPasswordTable() {
        return new PasswordTable();
    }

    public UserRoleTable getUserRoleTable() {
        return new UserRoleTable();
    }

    public UserParentOrganizationsTable getUserParentOrganizationsTable() {
        return new UserParentOrganizationsTable();
    }

    /** Whether the logged-in user may change the user: with Security__modify_users, or the user itself. */
    public static boolean mayModify(AustinContext ctx, int userId) {
        // Both casts need the security context to implement ISecurityAccessHandler and IUserData.
        return ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_users)
            || userId == ((IUserData) ctx.getSecurityContext()).getUserId();
    }

    public void doAction(HttpServletRequest request, AustinContext ctx) throws Exception {
        // "-1" means no action. The attribute fallback lets an action be passed in by code that
        // sets request attributes instead of parameters.
        String doit = StringUtils.checkString(request.getParameter("doit"), "-1");
        if (doit.equals("-1")) doit = StringUtils.checkString((String) request.getAttribute("doit"), "-1");
        // Reads the parameter first; an invalid parameter falls back to the userIDField request
        // attribute.
        int userId = Checks.checkUserId(request.getParameter("userIDField"));
        if (!Checks.isUserIdValid(userId)) userId = Checks.checkUserId((String) request.getAttribute("userIDField"));
        boolean admin = ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.Security__modify_users);
        String msg;
        if (doit.equals("add_new_user")) {
            msg = admin ? addUser(request, ctx) : UtilBean.showError(ctx, "You may not add users.");
        } else if (doit.equals("save_usr_info") || doit.equals("modify_usr_profile")
                || doit.equals("usr_profile") && request.getParameter("user_name") != null) {
            // Roles are saved only for save_usr_info by an administrator; modify_usr_profile and
            // usr_profile never touch roles.
            msg = saveUser(request, ctx, userId, doit.equals("save_usr_info") && admin);
        } else if (doit.equals("reset_password")) {
            msg = resetPassword(request, ctx, userId);
        } else if (doit.equals("modify_user_roles")) {
            msg = admin ? setRoles(request, ctx, userId) : UtilBean.showError(ctx, "You may not change the roles of users.");
        } else {
            // An absent or unknown doit leaves showMessage untouched.
            return;
        }
        request.setAttribute("showMessage", msg);
    }

    /** The messages of the required profile fields left empty, as the page's form gives them. */
    private static String checkProfile(HttpServletRequest request) {
        // Pairs of request parameter name and the label used in the message.
        String[][] fields = {{"user_name", "username"}, {"last_name", "last name"}, {"first_name", "first name"}, {"email", "email"}};
        StringBuffer s = new StringBuffer();
        for (String[] f : fields) {
            // A missing parameter is read as "", and whitespace alone counts as empty. For
            // example, last_name "  " adds "- The last name must not be empty.<br>".
            if (StringUtils.isEmpty(StringUtils.checkString(request.getParameter(f[0]), "").trim())) {
                s.append("- The ").append(f[1]).append(" must not be empty.<br>");
            }
        }
        return s.toString();
    }

    private static void readProfile(HttpServletRequest request, GenSecScuUser u) {
        // Callers run this only after checkProfile found user_name non-empty, because trim on a
        // missing parameter would throw. The other fields are stored as posted, so an absent field
        // becomes null.
        u.setUsername(request.getParameter("user_name").trim());
        u.setLastName(request.getParameter("last_name"));
        u.setFirstName(request.getParameter("first_name"));
        u.setUserTitle(request.getParameter("title"));
        u.setUserEmail(request.getParameter("email"));
        u.setUserAddress(request.getParameter("address"));
        u.setUserPhone(request.getParameter("phone"));
        u.setUserFax(request.getParameter("fax"));
    }

    /** The password posted, or null when none was; an error message when the two fields differ. */
    private static String[] readPassword(HttpServletRequest request) {
        // A missing field is read as "", so two absent fields match each other.
        String p = StringUtils.checkString(request.getParameter("new_password"), "");
        if (!p.equals(StringUtils.checkString(request.getParameter("confirm_password"), ""))) {
            return new String[] {null, "- The new password and its confirmation differ.<br>"};
        }
        // Index 0 holds the password or null, and index 1 holds the error or "". For example, two
        // empty fields give {null, ""}, and "a" with "b" gives {null, mismatch message}.
        return new String[] {p.length() == 0 ? null : p, ""};
    }

    private static String addUser(HttpServletRequest request, AustinContext ctx) throws Exception {
        String errors = checkProfile(request);
        String[] password = readPassword(request);
        errors += password[1];
        // The empty-password message is added only when no mismatch was reported, so one problem
        // yields one message.
        if (password[0] == null && password[1].length() == 0) errors += "- The new password must not be empty.<br>";
        String[] roles = request.getParameterValues("role_stat");
        // A new user must be given at least one role.
        if (roles == null || roles.length == 0) errors += "- at least one role must be set for the user.<br>";
        // The username is checked within the company only when every other check passed, because
        // the lookup needs a non-empty user_name. On a clash, errors was empty, so replacing it
        // loses nothing.
        if (errors.length() == 0 && GenSecScuUserTable.getByUsername(ctx, ctx.getCompanyId(), request.getParameter("user_name").trim()) != null) {
            errors = "- The username " + StringUtils.escapeForHTML(request.getParameter("user_name").trim()) + " is taken.<br>";
        }
        if (errors.length() > 0) return UtilBean.showError(ctx, "The user was not added:<br>" + errors);
        GenSecScuUser u = new GenSecScuUser();
        // The id is taken from GenTable.nextId before the row is inserted, so the role and
        // organization rows below can refer to it.
        u.setUserId(GenTable.nextId(ctx));
        u.setCompanyId(ctx.getCompanyId());
        readProfile(request, u);
        // Only the hash of the password is stored.
        u.setPassword(SecurityContext.hashPassword(password[0]));
        GenSecScuUserTable.insert(ctx, u);
        // Roles are mapped after the user row exists. Posted ids of roles outside the company are
        // skipped by setRoles.
        setRoles(ctx, u.getUserId(), roles);
        // The organization is optional and is linked only when a valid category id was posted.
        int orgId = Checks.checkCategoryId(request.getParameter("organization_id"));
        if (Checks.isCategoryIdValid(orgId)) {
            austin.db.QueryExec.addUserToOrganization(ctx, ctx.getCompanyId(), u.getUserId(),
                Checks.checkCategoryTreeId(request.getParameter("organization_tree_id")), orgId);
        }
        // These attributes let doAction's callers go on to show the newly added user.
        request.setAttribute("userIDField", Integer.toString(u.getUserId()));
        request.setAttribute("userNameField", u.getUsername());
        return UtilBean.showResult(ctx, "User " + StringUtils.escapeForHTML(u.getUsername()) + " was added.");
    }

    private static String saveUser(HttpServletRequest request, AustinContext ctx, int userId, boolean withRoles) throws Exception {
        GenSecScuUser u = GenSecScuUserTable.getById(ctx, userId);
        // The change is refused for an unknown id, a user of another company, or a logged-in user
        // who is neither an administrator nor that user.
        if (u == null || u.getCompanyId() != ctx.getCompanyId() || !mayModify(ctx, userId)) {
            return UtilBean.showError(ctx, "You may not change this user.");
        }
        String errors = checkProfile(request);
        String[] password = readPassword(request);
        errors += password[1];
        // The name lookup runs only when there are no errors. A match with the same id is the user
        // keeping its own name.
        GenSecScuUser other = errors.length() > 0 ? null : GenSecScuUserTable.getByUsername(ctx, u.getCompanyId(), request.getParameter("user_name").trim());
        if (other != null && other.getUserId() != userId) errors = "- The username is taken.<br>";
        if (errors.length() > 0) return UtilBean.showError(ctx, "The user was not saved:<br>" + errors);
        readProfile(request, u);
        // When both password fields are empty, the stored hash is kept.
        if (password[0] != null) u.setPassword(SecurityContext.hashPassword(password[0]));
        GenSecScuUserTable.update(ctx, u);
        // If every box was left unchecked, role_stat is null, and setRoles removes all of the
        // user's roles.
        if (withRoles) setRoles(ctx, userId, request.getParameterValues("role_stat"));
        return UtilBean.showResult(ctx, "The profile of " + StringUtils.escapeForHTML(u.getUsername()) + " was saved.");
    }

    private static String resetPassword(HttpServletRequest request, AustinContext ctx, int userId) throws Exception {
        GenSecScuUser u = GenSecScuUserTable.getById(ctx, userId);
        if (u == null || u.getCompanyId() != ctx.getCompanyId() || !mayModify(ctx, userId)) {
            return UtilBean.showError(ctx, "You may not change this user.");
        }
        String[] password = readPassword(request);
        // Two empty fields give the empty-password message; differing fields give the mismatch
        // message.
        if (password[0] == null) return UtilBean.showError(ctx, password[1].length() > 0 ? password[1] : "- The new password must not be empty.");
        u.setPassword(SecurityContext.hashPassword(password[0]));
        GenSecScuUserTable.update(ctx, u);
        return UtilBean.showResult(ctx, "The password of " + StringUtils.escapeForHTML(u.getUsername()) + " was reset.");
    }

    private static String setRoles(HttpServletRequest request, AustinContext ctx, int userId) throws Exception {
        GenSecScuUser u = GenSecScuUserTable.getById(ctx, userId);
        // Administrator rights are checked by doAction before this method is reached; here the
        // user only has to belong to the company.
        if (u == null || u.getCompanyId() != ctx.getCompanyId()) return UtilBean.showError(ctx, "No such user.");
        setRoles(ctx, userId, request.getParameterValues("role_stat"));
        return UtilBean.showResult(ctx, "The roles of " + StringUtils.escapeForHTML(u.getUsername()) + " were saved.");
    }

    /** Makes the roles (ids of roles of the company) the user's roles. */
    private static void setRoles(AustinContext ctx, int userId, String[] roleIds) throws Exception {
        // All existing mappings are removed first, so the user ends with exactly the valid posted
        // roles; null or empty roleIds leaves none.
        GenSecUrmUserRoleMapTable.deleteByUser(ctx, userId);
        for (int i = 0; roleIds != null && i < roleIds.length; i++) {
            // A role that is not found or that belongs to another company is skipped instead of
            // failing the whole update.
            GenSecRolRole role = GenSecRolRoleTable.getById(ctx, Checks.checkRoleId(roleIds[i]));
            if (role == null || role.getCompanyId() != ctx.getCompanyId()) continue;
            GenSecUrmUserRoleMap m = new GenSecUrmUserRoleMap();
            m.setUserId(userId);
            m.setRoleId(role.getRoleId());
            m.setCompanyId(ctx.getCompanyId());
            GenSecUrmUserRoleMapTable.insert(ctx, m);
        }
    }
}
