/*
 * Describes the action that opens a role's access privileges in one hierarchy. It mirrors the
 * catalog variant but keys the first argument as category_tree_id. DOIT exposes INFO's doit field
 * for code that has no instance.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens the access privileges of a role in a hierarchy. */
public class EditCtrAccessPrvWA extends WebAction {

    private static final Info INFO = new Info("EditCtrAccessPrv", ResourceList.PAGE_OBJ_CTR_ACCESS_PRV, "edit_access",
        new String[] {"category_tree_id", "roleid", "rolename"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    public static final String DOIT = INFO.doit;

    /**
     * The parameter names match the argument names exactly, so each value lands under the key it
     * is named for.
     */
    public EditCtrAccessPrvWA(AustinContext ctx, int category_tree_id, int roleid, String rolename) {
        super(ctx, INFO);
        set("category_tree_id", category_tree_id);
        set("roleid", roleid);
        set("rolename", rolename);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
