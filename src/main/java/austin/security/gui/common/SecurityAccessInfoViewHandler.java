package austin.security.gui.common;

import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.gendb.GenSecOacObjectAction;
import austin.gendb.GenSecOacObjectActionTable;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.gui.interfaces.ISecurityAccessInfoViewHandler;
import austin.util.Checks;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Saves the boxes of SecurityAccessInfoView: in each object group the role is granted actions in,
 * the checked actions replace those shown; in the default group the actions not shown on the page
 * are kept, but the role's screens are dropped when Screen__view is turned on or off; the actions
 * checked in the "new" column are granted in the group chosen to add.
 */
public class SecurityAccessInfoViewHandler implements ISecurityAccessInfoViewHandler {

    /**
     * The class keeps no state of its own, so one shared instance serves every request.
     */
    private static final SecurityAccessInfoViewHandler INSTANCE = new SecurityAccessInfoViewHandler();

    public static SecurityAccessInfoViewHandler getInstance() {
        return INSTANCE;
    }

    /** args: the request, doit, role id, object group id. */
    public String handleSecurityAccessInfo(AustinContext ctx, Object[] args) throws Exception {
        HttpServletRequest request = (HttpServletRequest) args[0];
        int roleId = ((Integer) args[2]).intValue();
        // A role that may not be edited is left as it is, and the empty message reports that
        // nothing was saved.
        if (!ObjectTypeActionsView.isEditable(ctx, roleId)) return "";
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        int companyId = ctx.getCompanyId();
        int defaultObg = sec.getDefaultObjectGroupId();
        List<GenSecOacObjectAction> groupActions = ObjectTypeActionsView.getGroupSpecificActions();
        List<GenSecOacObjectAction> shownInDefault = ObjectTypeActionsView.getSystemWideActions();
        // Each row is one object group the role is mapped to, with row[0] the group id as text; a
        // non-numeric id throws NumberFormatException.
        for (String[] row : QueryExec.getOrmByRoleId(ctx, roleId, companyId)) {
            int obg = Integer.parseInt(row[0]);
            if (obg == defaultObg) {
                // In the default group the group-specific boxes are shown too, so they join the
                // list saveDefaultGroup replaces, and that group is saved once, after the loop.
                shownInDefault.addAll(groupActions);
                continue;
            }
            GenSecOacObjectAction[] checked = ObjectTypeActionsView.getChecked(request, groupActions, row[0]).toArray(new GenSecOacObjectAction[0]);
            // Replacing takes from the role every group-specific action left unchecked in this
            // group.
            sec.replaceObjectActionsForRole(companyId, roleId, checked, obg);
            sec.updateObjectTypesForObjectGroup(companyId, checked, obg);
        }
        // This must run after the loop, which may have added the group-specific actions to
        // shownInDefault.
        saveDefaultGroup(ctx, roleId, shownInDefault, ObjectTypeActionsView.getChecked(request, shownInDefault, Integer.toString(defaultObg)));

        int newObg = Checks.checkObjectGroupId(request.getParameter("new_obg_id"));
        GenSecOacObjectAction[] added = ObjectTypeActionsView.getChecked(request, groupActions, "new").toArray(new GenSecOacObjectAction[0]);
        // The "new" column only adds grants, and only when a valid group was chosen and at least
        // one box was checked.
        if (Checks.isObjectGroupIdValid(newObg) && added.length > 0) {
            sec.updateObjectActionsForRole(companyId, roleId, added, newObg);
            sec.updateObjectTypesForObjectGroup(companyId, added, newObg);
        }
        return "Updated the access of the role.<br>";
    }

    /**
     * Grants the role, in the default object group, the checked actions among those shown, and
     * keeps the others it has; its screens go when Screen__view is turned on or off.
     */
    static void saveDefaultGroup(AustinContext ctx, int roleId, List<GenSecOacObjectAction> shown, List<GenSecOacObjectAction> checked)
            throws Exception {
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        int defaultObg = sec.getDefaultObjectGroupId();
        GenSecOacObjectAction[] existing = GenSecOacObjectActionTable.getByRoleAndObg(ctx, roleId, defaultObg);
        // Screens are judged from the grants held before this save.
        boolean screensBefore = contains(existing, ObjectActionInfo.Screen__view);
        boolean screensAfter = screensBefore;
        List<Integer> shownIds = new ArrayList<Integer>();
        for (GenSecOacObjectAction a : shown) shownIds.add(a.getId());
        // Screen__view can change only when it was on the page; otherwise screensAfter equals
        // screensBefore and no screen is dropped.
        if (shownIds.contains(ObjectActionInfo.Screen__view)) {
            screensAfter = false;
            for (GenSecOacObjectAction a : checked) screensAfter |= a.getId() == ObjectActionInfo.Screen__view;
        }
        List<GenSecOacObjectAction> actions = new ArrayList<GenSecOacObjectAction>(checked);
        for (GenSecOacObjectAction a : existing) {
            // Shown actions are skipped because the checked list already decides them; && binds
            // tighter than ||, so PAGE_OBJ actions are dropped only when Screen__view changed.
            if (shownIds.contains(a.getId()) || a.getName().startsWith("PAGE_OBJ") && screensBefore != screensAfter) continue;
            actions.add(a);
        }
        GenSecOacObjectAction[] granted = actions.toArray(new GenSecOacObjectAction[0]);
        sec.replaceObjectActionsForRole(ctx.getCompanyId(), roleId, granted, defaultObg);
        sec.updateObjectTypesForObjectGroup(ctx.getCompanyId(), granted, defaultObg);
    }

    private static boolean contains(GenSecOacObjectAction[] actions, int id) {
        for (GenSecOacObjectAction a : actions) {
            if (a.getId() == id) return true;
        }
        return false;
    }
}
