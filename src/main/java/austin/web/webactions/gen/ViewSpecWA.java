/*
 * Describes the action that opens a spec, by "specid", on the spec tree page.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Shows a spec (specid) in the spec editor, read only. */
public class ViewSpecWA extends WebAction {

    private static final Info INFO = new Info("ViewSpec", ResourceList.PAGE_OBJ_SPEC_TREE, "view",
        new String[] {"specid"}, ResourceList.COMMON_IMAGE_VIEW_BUTTON);

    /**
     * Because the constructor is private, getFormAndJS is the only way code outside this class can
     * use the action.
     */
    private ViewSpecWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
