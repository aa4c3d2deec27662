/*
 * Holds one session's login: the user, the login company, an effective company that may differ
 * from it, and the set of (object group, action) grants read from the user's roles. validate or
 * initialize fill these fields. hasAccess and the select-bean helpers answer from the in-memory
 * grant set. The role-level checks and the editing methods query or change the role, grant, object
 * group and user-setting tables directly, so edits reach the session only through reloadGrants,
 * validate or initialize. Getters return -1, null or 0 while no user or company is set.
 */
package austin.security;

import austin.context.AustinContext;
import austin.db.Query;
import austin.db.String1DProcessor;
import austin.db.String2DProcessor;
import austin.gendb.GenSecCmaCapRoleObjectMap;
import austin.gendb.GenSecCmaCapRoleObjectMapTable;
import austin.gendb.GenSecCmpCompany;
import austin.gendb.GenSecCmpCompanyTable;
import austin.gendb.GenSecObgObjectGroup;
import austin.gendb.GenSecObgObjectGroupTable;
import austin.gendb.GenSecOacObjectAction;
import austin.gendb.GenSecOacObjectActionTable;
import austin.gendb.GenSecRatRoleAttributesTable;
import austin.gendb.GenSecRolRole;
import austin.gendb.GenSecRolRoleTable;
import austin.gendb.GenSecScuUser;
import austin.gendb.GenSecScuUserTable;
import austin.gendb.GenSecUrmUserRoleMapTable;
import austin.gendb.GenTable;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.security.interfaces.IUserSettingMgr;
import austin.util.LocaleUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The security of a session: who is logged in, on which company, and what the user's roles grant.
 * The grants are read at login; changes to roles take effect at the next login. Besides, it keeps
 * the roles, their grants and the user settings in the database.
 */
public class SecurityContext implements ISecurityAuthenticationHandler, ISecurityAccessHandler, IUserData, IUserSettingMgr {

    private final AustinContext ctx;
    /**
     * Null until a login succeeds; isValid and the user getters key off it.
     */
    private GenSecScuUser user;
    private GenSecCmpCompany company;
    /**
     * Starts equal to the login company; setEffCmpUsingCode can point it at another company while
     * company stays as it is.
     */
    private GenSecCmpCompany effCompany;
    /**
     * Holds keys packed by grant(). validate, initialize and reloadGrants each put a freshly built
     * set here; until then it is empty and hasAccess answers false.
     */
    private Set<Long> grants = new HashSet<Long>();

    public SecurityContext(AustinContext ctx) {
        this.ctx = ctx;
    }

    /** The form a password is stored in. */
    public static String hashPassword(String password) {
        try {
            // Takes SHA-256 of the UTF-8 bytes and prints each byte as two lowercase hex digits,
            // 64 characters in all; %02x on a byte prints its unsigned value, so -1 gives "ff".
            // validate compares the stored password with this form.
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuffer b = new StringBuffer();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts the group id in the high 32 bits and the action id in the low 32 bits: group 3, action
     * 7 gives 3·2^32 + 7 = 12884901895. The mask stops a negative action id from filling the high
     * half with ones, so (int) of the key and key >>> 32 give both ids back unchanged.
     */
    private static long grant(int objectGroupId, int objectActionId) {
        return ((long) objectGroupId << 32) | (objectActionId & 0xffffffffL);
    }

    public void validate(String username, String password, String companyCode) throws Exception {
        // Cleared first so that a failed login leaves the session invalid; on failure the grants
        // and both companies keep their earlier values.
        user = null;
        GenSecCmpCompany cmp = GenSecCmpCompanyTable.getByCode(ctx, companyCode);
        if (cmp == null) return;
        GenSecScuUser u = GenSecScuUserTable.getByUsername(ctx, cmp.getCompanyId(), username);
        // A disabled user, or one with no stored password, cannot log in; otherwise the given
        // password is hashed and compared with the stored hash.
        if (u == null || !u.isEnabled() || u.getPassword() == null || !u.getPassword().equals(hashPassword(password))) return;
        // Reads the grants of all the user's roles as text pairs (object group id, action id),
        // which are parsed below; a pair held by two roles is kept once by the set.
        String[][] rows = (String[][]) new Query(ctx,
            "select m.cma_obg_id, m.cma_oac_id from tsec_cma_cap_role_object_map m, tsec_urm_user_role_map u "
                + "where m.cma_role_id = u.urm_role_id and u.urm_user_id = ?",
            new Object[] {u.getUserId()}).execute(String2DProcessor.inst());
        Set<Long> g = new HashSet<Long>();
        for (String[] row : rows) g.add(grant(Integer.parseInt(row[0]), Integer.parseInt(row[1])));
        grants = g;
        company = cmp;
        effCompany = cmp;
        // user is set last, so isValid turns true only once the grants and companies are in place.
        user = u;
    }

    public boolean isValid() {
        return user != null;
    }

    /**
     * Only a session whose login company has id 1 may work on another company; an unknown code, or
     * any other login company, returns false and leaves the effective company unchanged.
     */
    public boolean setEffCmpUsingCode(String companyCode) throws Exception {
        GenSecCmpCompany cmp = GenSecCmpCompanyTable.getByCode(ctx, companyCode);
        if (cmp == null || getCompanyId() != 1) return false;
        effCompany = cmp;
        return true;
    }

    /**
     * Moves both the login and the effective company but keeps the user and grants read at login,
     * while getDefaultObjectGroupId, and with it hasAccess, now uses the new company's default
     * group.
     */
    public void setCompanyId(int companyId) throws Exception {
        company = GenSecCmpCompanyTable.getById(ctx, companyId);
        effCompany = company;
    }

    /**
     * Makes the session the named user's without a password, for work the server does on its own
     * behalf (scripts invoked from outside); no user is logged in when there is no such user.
     */
    public void initialize(String companyCode, String username) throws Exception {
        // Unlike validate, there is no password or enabled check. The grants are cleared up front,
        // and the company is set even when the user is missing, so company getters work while
        // isValid is false.
        user = null;
        grants = new HashSet<Long>();
        company = GenSecCmpCompanyTable.getByCode(ctx, companyCode);
        effCompany = company;
        if (company == null) return;
        GenSecScuUser u = GenSecScuUserTable.getByUsername(ctx, company.getCompanyId(), username);
        if (u == null) return;
        String[][] rows = (String[][]) new Query(ctx,
            "select m.cma_obg_id, m.cma_oac_id from tsec_cma_cap_role_object_map m, tsec_urm_user_role_map u "
                + "where m.cma_role_id = u.urm_role_id and u.urm_user_id = ?",
            new Object[] {u.getUserId()}).execute(String2DProcessor.inst());
        for (String[] row : rows) grants.add(grant(Integer.parseInt(row[0]), Integer.parseInt(row[1])));
        user = u;
    }

    /** A screen's view action is also granted by Screen__view, which grants every screen. */
    public boolean hasAccess(int objectActionId) {
        accessChecks++;
        // Checks use the default object group of the login company, not of the effective company.
        int obg = getDefaultObjectGroupId();
        // && binds tighter than ||, so the Screen__view fallback applies only to action ids above
        // ObjectActionInfo.PAGE.
        return isValid() && (grants.contains(grant(obg, objectActionId))
            || objectActionId > ObjectActionInfo.PAGE && grants.contains(grant(obg, ObjectActionInfo.Screen__view)));
    }

    /** An administrator (Admin__access) holds every action in every object group of the company. */
    public boolean hasAccess(int objectActionId, int objectGroupId) {
        accessChecks++;
        // The Admin__access grant is looked up in the default group, whatever group is asked for.
        return isValid() && (grants.contains(grant(objectGroupId, objectActionId))
            || grants.contains(grant(getDefaultObjectGroupId(), ObjectActionInfo.Admin__access)));
    }

    /**
     * Counts calls of both hasAccess overloads, including those answered false without a login; a
     * new login does not reset it.
     */
    private long accessChecks;

    /** The access checks answered from the rights read at login. */
    long getAccessChecks() {
        return accessChecks;
    }

    AustinContext getContext() {
        return ctx;
    }

    /** The object groups the user holds rights in. */
    java.util.Set<Integer> getGrantedObjectGroups() {
        java.util.Set<Integer> groups = new java.util.TreeSet<Integer>();
        // >>> 32 keeps the high half, the group id; the TreeSet keeps each group once, in
        // ascending order.
        for (long g : grants) groups.add((int) (g >>> 32));
        return groups;
    }

    /** Reads the user's rights again from the roles. */
    void reloadGrants() throws Exception {
        // Without a login there are no roles to read, and the current grants stay.
        if (user == null) return;
        String[][] rows = (String[][]) new Query(ctx,
            "select m.cma_obg_id, m.cma_oac_id from tsec_cma_cap_role_object_map m, tsec_urm_user_role_map u "
                + "where m.cma_role_id = u.urm_role_id and u.urm_user_id = ?",
            new Object[] {user.getUserId()}).execute(String2DProcessor.inst());
        Set<Long> g = new HashSet<Long>();
        for (String[] row : rows) g.add(grant(Integer.parseInt(row[0]), Integer.parseInt(row[1])));
        // Role edits made through this class reach the session only here or at the next login.
        grants = g;
    }

    /** The roles the session's rights come from, as a cache (flushing reads the rights again). */
    public trigo_element.interfaces.ICache getRoleCache() {
        return new GrantCache(this, true);
    }

    /** The object groups the session holds rights in, as a cache (flushing reads the rights again). */
    public trigo_element.interfaces.ICache getAccessCache() {
        return new GrantCache(this, false);
    }

    public java.util.ArrayList getObjectGroupsWithObjectAction(int objectActionId) {
        // Copies the set from getSelectBeanSecurityObject; the list follows HashSet order, not
        // sorted order.
        return new java.util.ArrayList<Integer>((Set<Integer>) getSelectBeanSecurityObject(objectActionId));
    }

    /** What limits the objects a select bean offers for an action: the ids of the object groups the user holds it in. */
    public Object getSelectBeanSecurityObject(int objectActionId) {
        Set<Integer> groups = new HashSet<Integer>();
        for (long g : grants) {
            // (int) keeps the low 32 bits, the action id: grant(4, 9) matches action 9 and adds
            // group 4. Unlike hasAccess(int, int), Admin__access adds no groups here.
            if ((int) g == objectActionId) groups.add((int) (g >>> 32));
        }
        return groups;
    }

    public boolean hasAccessToObjectActionForRole(int roleId, int objectActionId) throws Exception {
        // Reads the role's stored grants, not the session's, in the session's default object
        // group; true when at least one row matches.
        return ((String[]) new Query(ctx, "select cma_role_id from tsec_cma_cap_role_object_map where cma_role_id = ? "
            + "and cma_oac_id = ? and cma_obg_id = ?", new Object[] {roleId, objectActionId, getDefaultObjectGroupId()})
            .execute(String1DProcessor.inst())).length > 0;
    }

    public GenSecRolRole[] getRolesForUser(int userId, int companyId) throws Exception {
        return GenSecRolRoleTable.getByUser(ctx, userId, companyId);
    }

    public GenSecRolRole[] getAllRoles() throws Exception {
        // Lists the roles of the effective company, not the login company, by name.
        return (GenSecRolRole[]) new Query(ctx, "select * from tsec_rol_role where rol_company_id = ? order by rol_role_name",
            new Object[] {getEffCmpId()}).execute(GenSecRolRoleTable.inst());
    }

    public int getDefaultObjectGroupId() {
        return company == null ? -1 : company.getDefaultObgId();
    }

    public boolean hasAccessToObjectActionForRole(int roleId, int objectActionId, int objectGroupId) throws Exception {
        return ((String[]) new Query(ctx, "select cma_role_id from tsec_cma_cap_role_object_map where cma_role_id = ? "
            + "and cma_oac_id = ? and cma_obg_id = ?", new Object[] {roleId, objectActionId, objectGroupId})
            .execute(String1DProcessor.inst())).length > 0;
    }

    public boolean hasAccessToObjectAction(String roleId, int objectActionId) throws Exception {
        // Accepts "role" or "role:group": "12:5" asks role 12 in group 5, and " 12 " asks role 12
        // in the default group; a non-numeric part throws NumberFormatException.
        String[] orm = roleId.trim().split(":");
        return hasAccessToObjectActionForRole(Integer.parseInt(orm[0]), objectActionId,
            orm.length > 1 ? Integer.parseInt(orm[1]) : getDefaultObjectGroupId());
    }

    public GenSecOacObjectAction[] getSystemWideObjectTypeActionsForRole(int roleId) throws Exception {
        List<GenSecOacObjectAction> list = new ArrayList<GenSecOacObjectAction>();
        for (GenSecOacObjectAction a : GenSecOacObjectActionTable.getByRoleAndObg(ctx, roleId, getDefaultObjectGroupId())) {
            // Keeps only actions whose object type is not group-specific, the complement of
            // getDefaultGroupSpecificObjectTypeActionsForRole.
            if (!ObjectTypeInfo.isGroupSpecific(a.getObjectType())) list.add(a);
        }
        return list.toArray(new GenSecOacObjectAction[0]);
    }

    public String generatePrivilegeMessages(int roleId, int objectGroupId, java.util.ArrayList actions) throws Exception {
        // before holds the group-specific action names stored for the role in the group; after
        // holds the names of all the given actions. This must run before the new actions are
        // stored, or the two sets agree and "" comes back.
        Set<String> before = new java.util.TreeSet<String>();
        for (GenSecOacObjectAction a : GenSecOacObjectActionTable.getByRoleAndObg(ctx, roleId, objectGroupId)) {
            if (ObjectTypeInfo.isGroupSpecific(a.getObjectType())) before.add(a.getName());
        }
        Set<String> after = new java.util.TreeSet<String>();
        for (Object a : actions) after.add(((GenSecOacObjectAction) a).getName());
        // Example: before {A, B} and after {B, C} give granted {C} and taken {A}, so "Role 7:
        // granted C; taken A." when role 7 cannot be read and its id stands in for the name. The
        // TreeSets sort the names.
        Set<String> granted = new java.util.TreeSet<String>(after);
        granted.removeAll(before);
        before.removeAll(after);
        if (granted.isEmpty() && before.isEmpty()) return "";
        GenSecRolRole role = GenSecRolRoleTable.getById(ctx, roleId);
        StringBuffer b = new StringBuffer("Role ").append(role == null ? "" + roleId : role.getRoleName()).append(':');
        // The ";" is added only when a taken part follows.
        if (!granted.isEmpty()) b.append(" granted ").append(String.join(", ", granted)).append(before.isEmpty() ? "" : ";");
        if (!before.isEmpty()) b.append(" taken ").append(String.join(", ", before));
        return b.append('.').toString();
    }

    public void updateObjectGroup(GenSecObgObjectGroup obg) throws Exception {
        GenSecObgObjectGroupTable.update(ctx, obg);
    }

    public boolean hasAccessToObjectActionForUser(int userId, int companyId, int objectActionId) throws Exception {
        // Runs one query per role; the first role that holds the action in the session's default
        // group ends the loop.
        for (GenSecRolRole role : getRolesForUser(userId, companyId)) {
            if (hasAccessToObjectActionForRole(role.getRoleId(), objectActionId)) return true;
        }
        return false;
    }

    public boolean isAdmin() {
        // Same test as hasAccess(Admin__access), in the default object group of the login company.
        return hasAccess(ObjectActionInfo.Admin__access);
    }

    public GenSecRolRole getRoleInfo(int roleId) throws Exception {
        GenSecRolRole role = GenSecRolRoleTable.getById(ctx, roleId);
        // A missing role, or one belonging to a company other than the context's, comes back as
        // null.
        return role != null && role.getCompanyId() == ctx.getCompanyId() ? role : null;
    }

    public void updateRole(GenSecRolRole role) throws Exception {
        GenSecRolRoleTable.update(ctx, role);
    }

    public void deleteRole(GenSecRolRole role) throws Exception {
        // Deletes the role's attribute rows before the role itself; its grants and user mappings
        // are not touched here, as removeObjectActionsForRole and deleteUserRole remove those.
        GenSecRatRoleAttributesTable.deleteByRole(ctx, role.getRoleId());
        GenSecRolRoleTable.delete(ctx, role.getRoleId(), role.getCompanyId());
    }

    public void removeObjectActionsForRole(int companyId, int roleId) throws Exception {
        GenSecCmaCapRoleObjectMapTable.deleteByRole(ctx, companyId, roleId);
    }

    public void deleteUserRole(int userId, int roleId) throws Exception {
        GenSecUrmUserRoleMapTable.delete(ctx, userId, roleId);
    }

    /** The locales the user's roles hold in a catalog. */
    public Set<Locale> getValidLocalesForUserForCatalog(int catalogId) throws Exception {
        Set<Locale> locales = new java.util.HashSet<Locale>();
        // Takes the union over the roles the login user holds in the login company, not in the
        // effective one.
        for (GenSecRolRole role : getRolesForUser(getUserId(), getCompanyId())) {
            locales.addAll(LocaleUtils.getRoleLocalesForCatalog(ctx, role.getRoleId(), catalogId));
        }
        return locales;
    }

    public Set<Locale> getCompanyLocales() throws Exception {
        // Uses the context's company, not the session's; a missing company passes null to
        // LocaleUtils.
        GenSecCmpCompany cmp = GenSecCmpCompanyTable.getById(ctx, ctx.getCompanyId());
        return LocaleUtils.getLocalesFromCSVLocaleString(cmp == null ? null : cmp.getLocales());
    }

    public GenSecOacObjectAction[] getDefaultGroupSpecificObjectTypeActionsForRole(int roleId) throws Exception {
        List<GenSecOacObjectAction> list = new ArrayList<GenSecOacObjectAction>();
        for (GenSecOacObjectAction a : GenSecOacObjectActionTable.getByRoleAndObg(ctx, roleId, getDefaultObjectGroupId())) {
            if (ObjectTypeInfo.isGroupSpecific(a.getObjectType())) list.add(a);
        }
        return list.toArray(new GenSecOacObjectAction[0]);
    }

    public GenSecOacObjectAction[] getScreenObjectTypeActionsForRole(int roleId) throws Exception {
        List<GenSecOacObjectAction> list = new ArrayList<GenSecOacObjectAction>();
        for (GenSecOacObjectAction a : GenSecOacObjectActionTable.getByRoleAndObg(ctx, roleId, getDefaultObjectGroupId())) {
            // Picks screen actions by the "PAGE_OBJ" name prefix rather than by object type.
            if (a.getName().startsWith("PAGE_OBJ")) list.add(a);
        }
        return list.toArray(new GenSecOacObjectAction[0]);
    }

    public void replaceObjectActionsForRole(int companyId, int roleId, GenSecOacObjectAction[] actions, int objectGroupId)
            throws Exception {
        // Clears all of the role's grants in this group first, so actions missing from the array
        // are taken away; updateObjectActionsForRole on its own only adds.
        GenSecCmaCapRoleObjectMapTable.deleteByRoleAndObg(ctx, companyId, roleId, objectGroupId);
        updateObjectActionsForRole(companyId, roleId, actions, objectGroupId);
    }

    public void updateObjectActionsForRole(int companyId, int roleId, GenSecOacObjectAction[] actions, int objectGroupId)
            throws Exception {
        for (GenSecOacObjectAction a : actions) {
            // Deleting before inserting keeps one row per (role, group, action), even for an
            // action given twice or already held.
            GenSecCmaCapRoleObjectMapTable.deleteGrant(ctx, roleId, objectGroupId, a.getId());
            GenSecCmaCapRoleObjectMapTable.insert(ctx, new GenSecCmaCapRoleObjectMap(companyId, roleId, objectGroupId, a.getId()));
        }
    }

    public void updateObjectTypesForObjectGroup(int companyId, GenSecOacObjectAction[] actions, int objectGroupId)
            throws Exception {
        for (GenSecOacObjectAction a : actions) {
            // Does the same delete-then-insert per object type, so several actions of one type
            // leave a single row.
            Object[] key = new Object[] {objectGroupId, a.getObjectType()};
            new Query(ctx, "delete from tsec_ogt_obg_object_type where ogt_obg_id = ? and ogt_object_type = ?", key).executeUpdate();
            new Query(ctx, "insert into tsec_ogt_obg_object_type (ogt_company_id, ogt_obg_id, ogt_object_type) values (?, ?, ?)",
                new Object[] {companyId, objectGroupId, a.getObjectType()}).executeUpdate();
        }
    }

    public int insertObjectGroup(GenSecObgObjectGroup obg) throws Exception {
        // An object group whose non-negative id is already stored is left as is and its id
        // returned. Otherwise the passed object gets a new id from GenTable.nextId and is
        // inserted.
        if (obg.getId() >= 0 && GenSecObgObjectGroupTable.getById(ctx, obg.getId()) != null) return obg.getId();
        obg.setId(GenTable.nextId(ctx));
        GenSecObgObjectGroupTable.insert(ctx, obg);
        return obg.getId();
    }

    public IUserData getUserData(int userId, int companyId) throws Exception {
        GenSecScuUser u = GenSecScuUserTable.getById(ctx, userId);
        // A user of another company counts as not found.
        if (u == null || u.getCompanyId() != companyId) return null;
        return new UserData(u, GenSecCmpCompanyTable.getById(ctx, companyId));
    }

    public IUserData getUserProfile(int userId) throws Exception {
        GenSecScuUser u = GenSecScuUserTable.getById(ctx, userId);
        // Unlike getUserData, there is no company check: the user's own company is loaded.
        return u == null ? null : new UserData(u, GenSecCmpCompanyTable.getById(ctx, u.getCompanyId()));
    }

    /**
     * These read the login user and login company, or the effective company for getEffCmp*. They
     * return -1, null or 0 without a login, and getCompanyDir gives the company code.
     */
    public int getUserId() { return user == null ? -1 : user.getUserId(); }
    public String getUsername() { return user == null ? null : user.getUsername(); }
    public int getCompanyId() { return company == null ? -1 : company.getCompanyId(); }
    public String getCompanyCode() { return company == null ? null : company.getCompanyCode(); }
    public int getLogFlag() { return user == null ? 0 : user.getLogFlag(); }
    public int getEffCmpId() { return effCompany == null ? -1 : effCompany.getCompanyId(); }
    public String getEffCmpCode() { return effCompany == null ? null : effCompany.getCompanyCode(); }
    public String getEffCmpName() { return effCompany == null ? null : effCompany.getCompanyName(); }
    public String getFirstName() { return user == null ? null : user.getFirstName(); }
    public String getLastName() { return user == null ? null : user.getLastName(); }
    public String getUserTitle() { return user == null ? null : user.getUserTitle(); }
    public String getUserEmail() { return user == null ? null : user.getUserEmail(); }
    public String getUserAddress() { return user == null ? null : user.getUserAddress(); }
    public String getUserPhone() { return user == null ? null : user.getUserPhone(); }
    public String getCompanyName() { return company == null ? null : company.getCompanyName(); }
    public String getCompanyDir() { return company == null ? null : company.getCompanyCode(); }
    public String getUserFax() { return user == null ? null : user.getUserFax(); }

    public String getUserSettingValue(String name, String instance) throws Exception {
        // Without a login getUserId is -1, so the settings read and written are those stored under
        // user id -1; the same holds for the setter and delete below.
        return directGetUserSettingValue(getUserId(), name, instance);
    }

    public String directGetUserSettingValue(int userId, String name, String instance) throws Exception {
        String[] values = (String[]) new Query(ctx, "select ust_value from tper_ust_user_setting where ust_user_id = ? "
            + "and ust_name = ? and ust_instance = ?", new Object[] {userId, name, instance}).execute(String1DProcessor.inst());
        // Returns the first value when several rows match, and null when none does.
        return values.length == 0 ? null : values[0];
    }

    public void setUserSettingValue(String name, String instance, String value) throws Exception {
        directSetUserSettingValue(getUserId(), name, instance, value);
    }

    public void directSetUserSettingValue(int userId, String name, String instance, String value) throws Exception {
        // Deleting before inserting keeps one row per (user, name, instance).
        directDeleteUserSetting(userId, name, instance);
        new Query(ctx, "insert into tper_ust_user_setting (ust_user_id, ust_name, ust_instance, ust_value) values (?, ?, ?, ?)",
            new Object[] {userId, name, instance, value}).executeUpdate();
    }

    public void deleteUserSetting(String name, String instance) throws Exception {
        directDeleteUserSetting(getUserId(), name, instance);
    }

    public void directDeleteUserSetting(int userId, String name, String instance) throws Exception {
        new Query(ctx, "delete from tper_ust_user_setting where ust_user_id = ? and ust_name = ? and ust_instance = ?",
            new Object[] {userId, name, instance}).executeUpdate();
    }

    public GenSecScuUser[] getUsersInCompany(int companyId) throws Exception {
        return GenSecScuUserTable.getByCompanyOrderedUsername(ctx, companyId);
    }

    public GenSecRolRole[] getAllRolesForCompany(int companyId) throws Exception {
        return austin.gendb.GenSecRolRoleTable.getByCompany(ctx, companyId);
    }

    public int getNumberOfUsersForRole(int roleId) throws Exception {
        // Counts the user-role mapping rows of the role.
        return austin.gendb.GenSecUrmUserRoleMapTable.getByRole(ctx, roleId).length;
    }

    public java.util.AbstractList getObjectTypeActionIdListForObjectGroup(int objectTypeId, int objectGroupId) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // Keeps each action id of the object type that hasAccess allows in the group, so a holder
        // of Admin__access gets the full list.
        for (Object id : ObjectTypeInfo.getObjectActionsForObjectType(objectTypeId)) {
            if (hasAccess(((Integer) id).intValue(), objectGroupId)) ids.add((Integer) id);
        }
        return ids;
    }
}
