package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens the category data entry screen on the categories below a category of a hierarchy of a catalog, at a version. */
public class CategoryDataEntryWA extends WebAction {

    private static final Info INFO = new Info("CategoryDataEntry", ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY, "list_categories",
        new String[] {"category_id", "ctg_id", "ctr_id", "version_id"}, ResourceList.COMMON_IMAGE_VIEW_BUTTON);

    /**
     * No instances, and there is no getFormAndJS. Pages print getForm and getJSAction themselves.
     */
    private CategoryDataEntryWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    /** The action's form, posting into a frame or window (null: the same one). */
    public static String getForm(AustinContext ctx, BackLink backLink, String target) {
        // A null target posts into the same frame or window.
        return getForm(ctx, INFO, backLink, target);
    }

    /**
     * The function takes category_id, ctg_id, ctr_id and version_id, in that order.
     */
    public static String getJSAction() {
        return getJSAction(INFO);
    }
}
