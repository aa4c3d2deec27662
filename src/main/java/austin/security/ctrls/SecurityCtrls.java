package austin.security.ctrls;

import austin.context.AustinContext;
import austin.gendb.GenSecScuUser;
import austin.gendb.GenSecScuUserTable;
import austin.web.webobjects.controls.SelectIdCtrl;

/** Input controls choosing among the security objects of the company worked on. */
public class SecurityCtrls {

    /** A drop-down of the company's users by name, posting the user id, with a user selected. */
    public static SelectIdCtrl newDropDownUsers(AustinContext ctx, String name, int selectedUserId) throws Exception {
        GenSecScuUser[] users = GenSecScuUserTable.getByCompanyOrderedUsername(ctx, ctx.getCompanyId());
        String[] names = new String[users.length];
        String[] ids = new String[users.length];
        for (int i = 0; i < users.length; i++) {
            names[i] = users[i].getUsername();
            ids[i] = String.valueOf(users[i].getUserId());
        }
        SelectIdCtrl ctrl = new SelectIdCtrl(ctx, name, names, ids);
        ctrl.setValue(String.valueOf(selectedUserId));
        return ctrl;
    }
}
