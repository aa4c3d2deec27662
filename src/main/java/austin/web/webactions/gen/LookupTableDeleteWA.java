package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Deletes a lookup table (lkp_id) from the lookup table console, by a job of the scheduler. */
public class LookupTableDeleteWA extends WebAction {

    private static final Info INFO = new Info("LookupTableDelete", ResourceList.PAGE_OBJ_LKP_MAIN, "delete", new String[] {"lkp_id"},
        ResourceList.COMMON_IMAGE_DELETE_BUTTON);

    /**
     * Private, so other classes reach the action only through getFormAndJS. No code here sets
     * "lkp_id".
     */
    private LookupTableDeleteWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
