package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens a category (ctr_id, category_id, version_id) on the category attributes page, on a tab (active_tab). */
public class EditCategoryWA extends WebAction {

    private static final Info INFO = new Info("EditCategory", ResourceList.PAGE_OBJ_CATEGORY_ATTR, "modify_category",
        new String[] {"ctr_id", "category_id", "version_id", "active_tab"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    /**
     * No instances; pages print the form and call the function with their own values.
     */
    private EditCategoryWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }

    /** The action's form, posting into a frame or window (null: the same one). */
    public static String getForm(AustinContext ctx, BackLink backLink, String target) {
        // A null target posts into the same frame or window.
        return getForm(ctx, INFO, backLink, target);
    }

    public static String getJSAction() {
        return getJSAction(INFO);
    }
}
