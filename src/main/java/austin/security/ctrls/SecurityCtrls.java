package austin.security.ctrls;

import austin.context.AustinContext;
import austin.gendb.GenSecObgObjectGroup;
import austin.gendb.GenSecObgObjectGroupTable;
import austin.gendb.GenSecScuUser;
import austin.gendb.GenSecScuUserTable;
import austin.util.StringUtils;
import austin.web.webobjects.controls.SelectIdCtrl;

/** Input controls of the security objects. */
public class SecurityCtrls {

    /**
     * A drop-down of the users of the company worked on, by username, headed by "All Users" (id -1);
     * the user with the given id is selected.
     */
    public static SelectIdCtrl newDropDownUsers(AustinContext ctx, String name, int selectedId) throws Exception {
        // Only users of the company the context works on are listed.
        GenSecScuUser[] users = GenSecScuUserTable.getByCompanyOrderedUsername(ctx, ctx.getCompanyId());
        // One extra slot, because "All Users" takes index 0 and user i sits at index i + 1.
        String[] names = new String[users.length + 1];
        String[] ids = new String[users.length + 1];
        names[0] = "All Users";
        ids[0] = "-1";
        for (int i = 0; i < users.length; i++) {
            // Label is "username (first last)"; trim drops the joining space when one name is
            // empty, so "jdoe ( Doe)" becomes "jdoe (Doe)".
            names[i + 1] = users[i].getUsername() + " (" + (StringUtils.checkString(users[i].getFirstName()) + " "
                + StringUtils.checkString(users[i].getLastName())).trim() + ")";
            ids[i + 1] = String.valueOf(users[i].getUserId());
        }
        SelectIdCtrl ctrl = new SelectIdCtrl(ctx, name, names, ids);
        // A selectedId of -1 selects "All Users".
        ctrl.setValue(String.valueOf(selectedId));
        return ctrl;
    }

    /** A drop-down of the object groups (access control groups) of the company, by name; the one with the given id is selected. */
    public static SelectIdCtrl newDropDownObgs(AustinContext ctx, String name, int selectedId) throws Exception {
        // Unlike the users drop-down there is no heading entry, so a company without groups gives
        // an empty list.
        GenSecObgObjectGroup[] groups = GenSecObgObjectGroupTable.getAll(ctx, ctx.getCompanyId());
        String[] names = new String[groups.length];
        String[] ids = new String[groups.length];
        for (int i = 0; i < groups.length; i++) {
            names[i] = groups[i].getName();
            ids[i] = String.valueOf(groups[i].getId());
        }
        SelectIdCtrl ctrl = new SelectIdCtrl(ctx, name, names, ids);
        ctrl.setValue(String.valueOf(selectedId));
        return ctrl;
    }

    /** The drop-down of the object groups in which the user holds an action. */
    public static SelectIdCtrl newDropDownObgs(AustinContext ctx, String name, int selectedId, int objectActionId) throws Exception {
        GenSecObgObjectGroup[] groups = GenSecObgObjectGroupTable.getAll(ctx, ctx.getCompanyId());
        java.util.List<String> names = new java.util.ArrayList<String>();
        java.util.List<String> ids = new java.util.ArrayList<String>();
        for (GenSecObgObjectGroup g : groups) {
            // Groups where the session lacks objectActionId are left out, so selectedId may match
            // no entry.
            if (!ctx.getSecurityContext().hasAccess(objectActionId, g.getId())) continue;
            names.add(g.getName());
            ids.add(String.valueOf(g.getId()));
        }
        // SelectIdCtrl takes arrays, so the filtered lists are converted.
        SelectIdCtrl ctrl = new SelectIdCtrl(ctx, name, names.toArray(new String[0]), ids.toArray(new String[0]));
        ctrl.setValue(String.valueOf(selectedId));
        return ctrl;
    }
}
