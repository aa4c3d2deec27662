package austin.security.interfaces;

import austin.gendb.GenSecObgObjectGroup;
import austin.gendb.GenSecOacObjectAction;
import austin.gendb.GenSecRolRole;

import java.util.Locale;
import java.util.Set;

/** The object actions the logged-in user's roles grant. */
public interface ISecurityAccessHandler {

    /** Whether the user's roles grant the action system-wide, in the default object group. */
    boolean hasAccess(int objectActionId);

    /** Whether the user's roles grant the action on the objects of an object group. */
    boolean hasAccess(int objectActionId, int objectGroupId);

    /**
     * This overload takes no object group; the one with objectGroupId asks about a single group.
     */
    boolean hasAccessToObjectActionForRole(int roleId, int objectActionId) throws Exception;

    /**
     * Only the roles the user holds in the given company are returned.
     */
    GenSecRolRole[] getRolesForUser(int userId, int companyId) throws Exception;

    /**
     * The group whose grants count system-wide: hasAccess(int) asks about it, and
     * SecurityAccessInfoViewHandler saves the page-wide actions there.
     */
    int getDefaultObjectGroupId();

    /** Whether a role is granted the action in the object group. */
    boolean hasAccessToObjectActionForRole(int roleId, int objectActionId, int objectGroupId) throws Exception;

    /**
     * Whether a role is granted the action in an object group: roleId is the role's map to the group,
     * "&lt;role id&gt;:&lt;obg id&gt;" (QueryExec.getOrmByObgId), or the role id alone for the default group.
     */
    boolean hasAccessToObjectAction(String roleId, int objectActionId) throws Exception;

    /** Whether one of the roles a user has in the company grants the action system-wide. */
    boolean hasAccessToObjectActionForUser(int userId, int companyId, int objectActionId) throws Exception;

    /** Whether the logged-in user's roles grant Admin__access. */
    boolean isAdmin();

    /** A role of the user's company, or null. */
    GenSecRolRole getRoleInfo(int roleId) throws Exception;

    /**
     * Grants are changed by the replace, update and remove methods, not here; deleteRole needs
     * them and the role's users gone first.
     */
    void updateRole(GenSecRolRole role) throws Exception;

    /** Deletes a role with its attributes; its grants and users must be gone first. */
    void deleteRole(GenSecRolRole role) throws Exception;

    /** Takes every grant, in every object group, from a role. */
    void removeObjectActionsForRole(int companyId, int roleId) throws Exception;

    /** Takes a role from a user. */
    void deleteUserRole(int userId, int roleId) throws Exception;

    /** The locales the company works in. */
    Set<Locale> getCompanyLocales() throws Exception;

    /** The actions a role is granted in the default object group on types granted per object group. */
    GenSecOacObjectAction[] getDefaultGroupSpecificObjectTypeActionsForRole(int roleId) throws Exception;

    /** The screens (their view actions) a role is granted. */
    GenSecOacObjectAction[] getScreenObjectTypeActionsForRole(int roleId) throws Exception;

    /** Makes the actions the only ones a role is granted in the object group. */
    void replaceObjectActionsForRole(int companyId, int roleId, GenSecOacObjectAction[] actions, int objectGroupId) throws Exception;

    /** Grants a role the actions in the object group, besides those it has. */
    void updateObjectActionsForRole(int companyId, int roleId, GenSecOacObjectAction[] actions, int objectGroupId) throws Exception;

    /** Records the object types of the actions as types granted in the object group. */
    void updateObjectTypesForObjectGroup(int companyId, GenSecOacObjectAction[] actions, int objectGroupId) throws Exception;

    /** Stores the object group unless it is stored already; returns its id. */
    int insertObjectGroup(GenSecObgObjectGroup objectGroup) throws Exception;

    /** What limits the objects a select bean offers for an action: the object groups the user holds it in. */
    Object getSelectBeanSecurityObject(int objectActionId);

    /** The roles the session's rights come from, as a cache. */
    trigo_element.interfaces.ICache getRoleCache();

    /** The object groups the session holds rights in, as a cache. */
    trigo_element.interfaces.ICache getAccessCache();

    /** The roles of the user's effective company. */
    GenSecRolRole[] getAllRoles() throws Exception;

    /** The ids (Integer) of the object groups in which the user's roles grant the action. */
    java.util.ArrayList getObjectGroupsWithObjectAction(int objectActionId);

    /** The actions a role is granted in the default object group on types granted system-wide (screens too). */
    GenSecOacObjectAction[] getSystemWideObjectTypeActionsForRole(int roleId) throws Exception;

    /**
     * What changes when a role's actions in an object group on the types granted per group become
     * the ones given (GenSecOacObjectAction): the actions granted and taken, as text ("" if none).
     */
    String generatePrivilegeMessages(int roleId, int objectGroupId, java.util.ArrayList actions) throws Exception;

    /** Writes an object group's name and description. */
    void updateObjectGroup(GenSecObgObjectGroup objectGroup) throws Exception;

    /** The users of a company, by user name. */
    austin.gendb.GenSecScuUser[] getUsersInCompany(int companyId) throws Exception;

    /** The roles of a company. */
    GenSecRolRole[] getAllRolesForCompany(int companyId) throws Exception;

    /** How many users have a role. */
    int getNumberOfUsersForRole(int roleId) throws Exception;

    /** The actions (Integer ids) of an object type (ObjectTypeInfo) the user holds in an object group. */
    java.util.AbstractList getObjectTypeActionIdListForObjectGroup(int objectTypeId, int objectGroupId);
}
