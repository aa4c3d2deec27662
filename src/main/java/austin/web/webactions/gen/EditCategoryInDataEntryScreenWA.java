package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens a category of a hierarchy, at a version, on a tab of its screen. */
public class EditCategoryInDataEntryScreenWA extends WebAction {

    /**
     * Same page, doit and parameters as EditCategoryWA. This one can also be built with values or
     * from a request.
     */
    private static final Info INFO = new Info("EditCategoryInDataEntryScreen", ResourceList.PAGE_OBJ_CATEGORY_ATTR, "modify_category",
        new String[] {"ctr_id", "category_id", "version_id", "active_tab"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    public EditCategoryInDataEntryScreenWA(AustinContext ctx, int categoryTreeId, int categoryId, int versionId, int activeTab) {
        super(ctx, INFO);
        set("ctr_id", categoryTreeId);
        set("category_id", categoryId);
        set("version_id", versionId);
        set("active_tab", activeTab);
    }

    /**
     * Has no getters; the posted values are only held.
     */
    public EditCategoryInDataEntryScreenWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }

    /** The action's form, posting into a frame or window (null: the same one). */
    public static String getForm(AustinContext ctx, BackLink backLink, String target) {
        // A null target posts into the same frame or window.
        return getForm(ctx, INFO, backLink, target);
    }

    /**
     * The function alone, for pages that print the form with getForm.
     */
    public static String getJSAction() {
        return getJSAction(INFO);
    }
}
