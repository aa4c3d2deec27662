package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens the hierarchy access privileges page to set the privileges of a role in a hierarchy (category_tree_id, -1: to be chosen). */
public class NewCtrAccessPrvWA extends WebAction {

    private static final Info INFO = new Info("NewCtrAccessPrv", ResourceList.PAGE_OBJ_CTR_ACCESS_PRV, "new",
        new String[] {"category_tree_id"}, ResourceList.COMMON_IMAGE_NEW_BUTTON);

    /**
     * Per the class comment, -1 leaves the hierarchy to be chosen on the page. The "new" doit
     * differs from EditCtrAccessPrvWA's "edit_access" on the same page.
     */
    public NewCtrAccessPrvWA(AustinContext ctx, int category_tree_id) {
        super(ctx, INFO);
        set("category_tree_id", category_tree_id);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
