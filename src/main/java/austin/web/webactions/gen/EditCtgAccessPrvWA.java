/*
 * Describes the action that opens a role's access privileges in one catalog. INFO lists three
 * argument names, and the constructor fills each one under the same name. DOIT exposes INFO's doit
 * field, so other code can read it without building an instance.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens the access privileges of a role in a catalog. */
public class EditCtgAccessPrvWA extends WebAction {

    private static final Info INFO = new Info("EditCtgAccessPrv", ResourceList.PAGE_OBJ_CTG_ACCESS_PRV, "edit_access",
        new String[] {"catalogid", "roleid", "rolename"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    public static final String DOIT = INFO.doit;

    /**
     * Each argument is stored under the key INFO lists for it: catalogid, roleid, then rolename.
     */
    public EditCtgAccessPrvWA(AustinContext ctx, int catalogid, int roleid, String rolename) {
        super(ctx, INFO);
        set("catalogid", catalogid);
        set("roleid", roleid);
        set("rolename", rolename);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
