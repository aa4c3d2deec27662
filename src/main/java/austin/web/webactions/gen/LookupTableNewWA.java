/*
 * Describes the argument-free action that starts a new lookup table. INFO lists no names, so the
 * constructor sets nothing, and getFormAndJS returns the form and script for INFO.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Starts a new lookup table on the Lookup Table Add page. */
public class LookupTableNewWA extends WebAction {

    private static final Info INFO = new Info("LookupTableNew", ResourceList.PAGE_OBJ_LKP_ADD, "new", new String[0],
        ResourceList.COMMON_IMAGE_NEW_BUTTON);

    public LookupTableNewWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
