/*
 * Builds the buttons and the hidden form that post "delete_access" with a hierarchy id and a role
 * id to the hierarchy access console.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Takes the access privileges of a role in a hierarchy away, on the hierarchy access console. */
public class DeleteCtrAccessPrvWA extends WebAction {

    /**
     * The function deletectraccessprv_webaction and its form differ in name from the catalog
     * action's, so both can sit on one page even though their doit values match.
     */
    private static final Info INFO = new Info("DeleteCtrAccessPrv", ResourceList.PAGE_OBJ_CTR_ACCESS_CONSOLE, "delete_access",
        new String[] {"category_tree_id", "roleid"}, ResourceList.COMMON_IMAGE_DELETE_BUTTON);

    public static final String DOIT = INFO.doit;

    public DeleteCtrAccessPrvWA(AustinContext ctx, int category_tree_id, int roleid) {
        super(ctx, INFO);
        set("category_tree_id", category_tree_id);
        set("roleid", roleid);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
