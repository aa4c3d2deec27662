package austin.security.gui.common;

import austin.gendb.GenSecCmaCapRoleObjectMap;
import austin.gendb.GenSecCmaCapRoleObjectMapTable;
import austin.gendb.GenSecOacObjectAction;
import austin.gendb.GenSecObtObjectType;
import austin.context.AustinContext;
import austin.security.ObjectActionInfo;
import austin.security.ObjectTypeInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the views of a role's access share: the actions they show, how they name them, and the
 * check boxes "obg_cb_<object group id>_<action name>" they post.
 */
public class ObjectTypeActionsView {

    /** The action part of an action's name, readable: "Catalog__add_items" gives "add items". */
    public static String getDisplayNameForObjectAction(String actionName) {
        // The last "__" splits the type from the action; a name without "__" is kept whole, with
        // underscores turned into spaces.
        int sep = actionName.lastIndexOf("__");
        return (sep < 0 ? actionName : actionName.substring(sep + 2)).replace('_', ' ');
    }

    /** The type and the action: "Catalog: add items". */
    public static String getFullDisplayName(GenSecOacObjectAction action) {
        return action.getObjectType() + ": " + getDisplayNameForObjectAction(action.getName());
    }

    /**
     * The views build names with this and getChecked rebuilds the same names to read the post.
     * Action names contain underscores, so a posted name is never split back into its parts.
     */
    public static String getCheckBoxName(String actionName, String objectGroupId) {
        return "obg_cb_" + objectGroupId + "_" + actionName;
    }

    public static String checkBox(String name, boolean checked, boolean enabled) {
        return "<input type=checkbox name=" + name + (checked ? " checked" : "") + (enabled ? "" : " disabled") + ">";
    }

    /** The actions of the types granted per object group (catalogs, hierarchies, selections). */
    public static List<GenSecOacObjectAction> getGroupSpecificActions() {
        return actions(true);
    }

    /** The actions granted system-wide but the screens and the abstract types (Admin, ObjectType). */
    public static List<GenSecOacObjectAction> getSystemWideActions() {
        return actions(false);
    }

    private static List<GenSecOacObjectAction> actions(boolean groupSpecific) {
        List<GenSecOacObjectAction> list = new ArrayList<GenSecOacObjectAction>();
        for (Object id : ObjectTypeInfo.getObjectTypeIds()) {
            int typeId = ((Integer) id).intValue();
            GenSecObtObjectType type = ObjectTypeInfo.getObjectType(typeId);
            // Screens (PAGE_OBJ_ types) are listed by ScreenAccessView instead. Types whose
            // default object group is "N" are group-specific; every other type, including one with
            // no value, is system-wide.
            if (typeId == ObjectTypeInfo.Admin || typeId == ObjectTypeInfo.ObjectType || type.getName().startsWith("PAGE_OBJ_")
                    || "N".equals(type.getDefaultObg()) != groupSpecific) continue;
            for (Object a : ObjectTypeInfo.getObjectActionsForObjectType(typeId)) {
                list.add(ObjectActionInfo.getObjectAction(((Integer) a).intValue()));
            }
        }
        return list;
    }

    /** The grants of a role, "<object group id>_<action id>". */
    public static Set<String> getGrants(AustinContext ctx, int roleId) throws Exception {
        Set<String> grants = new HashSet<String>();
        for (GenSecCmaCapRoleObjectMap m : GenSecCmaCapRoleObjectMapTable.getByRole(ctx, roleId)) {
            // Keys have the same "<group id>_<action id>" form the views look up.
            grants.add(m.getObgId() + "_" + m.getOacId());
        }
        return grants;
    }

    /** Whether the logged-in user may change the access of the role: a stored role without Admin__access. */
    public static boolean isEditable(AustinContext ctx, int roleId) throws Exception {
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        // A negative id, meaning a role not stored yet, is never editable here. A role that holds
        // Admin__access cannot be changed through these views.
        return roleId >= 0 && sec.hasAccess(ObjectActionInfo.Security__modify_roles_access)
            && !sec.hasAccessToObjectActionForRole(roleId, ObjectActionInfo.Admin__access);
    }

    /** The actions among these whose box for the object group (an id, or "new") was posted checked. */
    public static List<GenSecOacObjectAction> getChecked(javax.servlet.ServletRequest request, List<GenSecOacObjectAction> actions,
            String objectGroupId) {
        List<GenSecOacObjectAction> list = new ArrayList<GenSecOacObjectAction>();
        for (GenSecOacObjectAction a : actions) {
            // checkBox sets no value attribute, so a checked box posts "on". Unchecked and
            // disabled boxes are not posted at all.
            if ("on".equals(request.getParameter(getCheckBoxName(a.getName(), objectGroupId)))) list.add(a);
        }
        return list;
    }

    /**
     * Null becomes "" before HTML escaping.
     */
    static String escape(String s) {
        return StringUtils.escapeForHTML(StringUtils.checkString(s, ""));
    }
}
