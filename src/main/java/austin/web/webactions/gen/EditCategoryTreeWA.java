/*
 * Supplies the hidden form and the browser function that open a hierarchy's attributes, posting
 * "edit" and ctr_id.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens a hierarchy's attributes. */
public class EditCategoryTreeWA extends WebAction {

    private static final Info INFO = new Info("EditCategoryTree", ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL, "edit",
        new String[] {"ctr_id"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    /**
     * The constructor is private, so only getFormAndJS is usable from outside, and this class
     * never fills the ctr_id slot.
     */
    private EditCategoryTreeWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
