package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens the catalog access privileges page to set the privileges of a role in a catalog (catalogid, -1: to be chosen). */
public class NewCtgAccessPrvWA extends WebAction {

    private static final Info INFO = new Info("NewCtgAccessPrv", ResourceList.PAGE_OBJ_CTG_ACCESS_PRV, "new",
        new String[] {"catalogid"}, ResourceList.COMMON_IMAGE_NEW_BUTTON);

    /**
     * Per the class comment, -1 leaves the catalog to be chosen on the page. The "new" doit
     * differs from EditCtgAccessPrvWA's "edit_access".
     */
    public NewCtgAccessPrvWA(AustinContext ctx, int catalogid) {
        super(ctx, INFO);
        set("catalogid", catalogid);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
