package austin.security.interfaces;

import austin.gendb.GenSecRolRole;

/** The object actions the logged-in user's roles grant. */
public interface ISecurityAccessHandler {

    /** Whether the user's roles grant the action system-wide, in the default object group. */
    boolean hasAccess(int objectActionId);

    /** Whether the user's roles grant the action on the objects of an object group. */
    boolean hasAccess(int objectActionId, int objectGroupId);

    boolean hasAccessToObjectActionForRole(int roleId, int objectActionId) throws Exception;

    GenSecRolRole[] getRolesForUser(int userId, int companyId) throws Exception;

    int getDefaultObjectGroupId();

    /** The roles of the user's effective company. */
    GenSecRolRole[] getAllRoles() throws Exception;
}
