package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens a hierarchy's attributes. */
public class EditCategoryTreeWA extends WebAction {

    private static final Info INFO = new Info("EditCategoryTree", ResourceList.PAGE_OBJ_CATEGORY_TREE_DETAIL, "edit",
        new String[] {"ctr_id"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    public static final String DOIT = INFO.doit;

    public EditCategoryTreeWA(AustinContext ctx, int categoryTreeId) {
        super(ctx, INFO);
        set("ctr_id", categoryTreeId);
    }

    public EditCategoryTreeWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }

    /** The action's form, posting into a frame or window (null: the same one). */
    public static String getForm(AustinContext ctx, BackLink backLink, String target) {
        return getForm(ctx, INFO, backLink, target);
    }

    public static String getJSAction() {
        return getJSAction(INFO);
    }
}
