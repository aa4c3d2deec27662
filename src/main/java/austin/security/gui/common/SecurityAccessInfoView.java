/*
 * Fills two caller-supplied TableBeans with a role's access and returns "", because all output
 * goes into the tables. The group table has one column per object group the role is mapped to,
 * plus an "Add group" select with "new" boxes when other company groups exist. It has one row per
 * group-specific action. The system table has one box per system-wide action in the default group,
 * and a Screens link for stored roles. Grants are matched as "<group id>_<action id>" strings from
 * ObjectTypeActionsView.getGrants.
 */
package austin.security.gui.common;

import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.gendb.GenSecObgObjectGroup;
import austin.gendb.GenSecObgObjectGroupTable;
import austin.gendb.GenSecOacObjectAction;
import austin.gendb.GenSecRolRole;
import austin.jspTools.TableBean;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.gui.interfaces.ISecurityAccessInfoView;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The access of a role on the role page: a column of check boxes per object group the role is
 * granted actions in (and one to grant it actions in another group) for the actions granted per
 * group, and a check box per system-wide action, with a link to the role's screens.
 */
public class SecurityAccessInfoView implements ISecurityAccessInfoView {

    /**
     * The view keeps no fields, so one shared instance serves every request.
     */
    private static final SecurityAccessInfoView INSTANCE = new SecurityAccessInfoView();

    public static SecurityAccessInfoView getInstance() {
        return INSTANCE;
    }

    /** args: doit, role id, object group id, the table of group-specific access, the table of system-wide access. */
    public String getView(AustinContext ctx, Object[] args) throws Exception {
        String doit = (String) args[0];
        int roleId = ((Integer) args[1]).intValue();
        TableBean groups = (TableBean) args[3];
        TableBean system = (TableBean) args[4];
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        // view_role and delete_role always show the boxes read-only. A negative role id, a role
        // not yet stored, needs only Security__modify_roles_access, because isEditable rejects
        // negative ids.
        boolean editable = !"view_role".equals(doit) && !"delete_role".equals(doit)
            && (roleId < 0 ? sec.hasAccess(ObjectActionInfo.Security__modify_roles_access) : ObjectTypeActionsView.isEditable(ctx, roleId));
        Set<String> grants = ObjectTypeActionsView.getGrants(ctx, roleId);
        String defaultObg = Integer.toString(sec.getDefaultObjectGroupId());

        // Each row holds a group id and a group name: index 0 is matched against group ids, and
        // index 1 is shown as the header.
        String[][] orm = QueryExec.getOrmByRoleId(ctx, roleId, ctx.getCompanyId());
        Set<String> mapped = new HashSet<String>();
        for (String[] row : orm) mapped.add(row[0]);
        List<GenSecObgObjectGroup> unmapped = new ArrayList<GenSecObgObjectGroup>();
        for (GenSecObgObjectGroup g : GenSecObgObjectGroupTable.getAll(ctx, ctx.getCompanyId())) {
            if (!mapped.contains(Integer.toString(g.getId()))) unmapped.add(g);
        }
        // Width is Action, one column per mapped group, and one for Add group if any group is
        // unmapped. For example, two mapped groups with some unmapped groups give 4 columns.
        String[] row = new String[orm.length + 1 + (unmapped.isEmpty() ? 0 : 1)];
        row[0] = "Action";
        for (int i = 0; i < orm.length; i++) row[i + 1] = ObjectTypeActionsView.escape(orm[i][1]);
        if (!unmapped.isEmpty()) {
            // The blank option "-1" means no new group was chosen.
            StringBuffer select = new StringBuffer("Add group <select class='form' name=new_obg_id" + (editable ? "" : " disabled")
                + "><option value='-1'></option>");
            for (GenSecObgObjectGroup g : unmapped) {
                select.append("<option value='").append(g.getId()).append("'>").append(ObjectTypeActionsView.escape(g.getName())).append("</option>");
            }
            row[row.length - 1] = select.append("</select>").toString();
        }
        groups.addHeader(row);
        for (GenSecOacObjectAction a : ObjectTypeActionsView.getGroupSpecificActions()) {
            // Each row gets its own array of header width, so rows already added do not share one
            // array.
            row = new String[row.length];
            row[0] = ObjectTypeActionsView.getFullDisplayName(a);
            for (int i = 0; i < orm.length; i++) {
                row[i + 1] = ObjectTypeActionsView.checkBox(ObjectTypeActionsView.getCheckBoxName(a.getName(), orm[i][0]),
                    grants.contains(orm[i][0] + "_" + a.getId()), editable);
            }
            if (!unmapped.isEmpty()) {
                // The "new" boxes start unchecked; they apply to whatever group is picked in the
                // new_obg_id select.
                row[row.length - 1] = ObjectTypeActionsView.checkBox(ObjectTypeActionsView.getCheckBoxName(a.getName(), "new"), false, editable);
            }
            groups.addRow(row);
        }

        for (GenSecOacObjectAction a : ObjectTypeActionsView.getSystemWideActions()) {
            system.addRow(new String[] {ObjectTypeActionsView.getFullDisplayName(a), ObjectTypeActionsView.checkBox(
                ObjectTypeActionsView.getCheckBoxName(a.getName(), defaultObg), grants.contains(defaultObg + "_" + a.getId()), editable)});
        }
        // Only a role that getRoleInfo finds gets the Screens link.
        GenSecRolRole role = sec.getRoleInfo(roleId);
        if (role != null) {
            // The link passes the current checked state of the Screen__view box, read when it is
            // clicked, so unsaved edits to that box are carried along.
            String screenBox = "document.chk_role_privileges_form."
                + ObjectTypeActionsView.getCheckBoxName("Screen__view", defaultObg);
            system.addRow(new String[] {"Screens", "<a href='' onclick='edit_screens(\"" + ObjectTypeActionsView.escape(StringUtils.escapeForJS(doit)) + "\", \""
                + roleId + "\", \"" + ObjectTypeActionsView.escape(StringUtils.escapeForJS(role.getRoleName())) + "\", \""
                + ObjectTypeActionsView.escape(StringUtils.escapeForJS(StringUtils.removeCarriageReturnsAndLineFeeds(role.getRoleDesc())))
                + "\", " + screenBox + ".checked); return false'>Edit Screens</a>"});
        }
        // The result is always empty; callers render the filled tables.
        return "";
    }
}
