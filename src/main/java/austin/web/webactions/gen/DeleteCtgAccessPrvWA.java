/*
 * Builds the buttons and the hidden form that post "delete_access" with a catalog id and a role id
 * to the catalog access console.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Takes the access privileges of a role in a catalog away, on the catalog access console. */
public class DeleteCtgAccessPrvWA extends WebAction {

    private static final Info INFO = new Info("DeleteCtgAccessPrv", ResourceList.PAGE_OBJ_CTG_ACCESS_CONSOLE, "delete_access",
        new String[] {"catalogid", "roleid"}, ResourceList.COMMON_IMAGE_DELETE_BUTTON);

    /**
     * Public, so other code can compare a posted doit with this action's value, and
     * DeleteCtrAccessPrvWA posts the same text to its own page.
     */
    public static final String DOIT = INFO.doit;

    public DeleteCtgAccessPrvWA(AustinContext ctx, int catalogid, int roleid) {
        super(ctx, INFO);
        set("catalogid", catalogid);
        set("roleid", roleid);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
