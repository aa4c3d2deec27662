package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens the category data entry screen on the categories below a category of a hierarchy of a catalog, at a version. */
public class CategoryDataEntryWA extends WebAction {

    private static final Info INFO = new Info("CategoryDataEntry", ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY, "list_categories",
        new String[] {"category_id", "ctg_id", "ctr_id", "version_id"}, ResourceList.COMMON_IMAGE_VIEW_BUTTON);

    public static final String DOIT = INFO.doit;

    public CategoryDataEntryWA(AustinContext ctx, int categoryId, int catalogId, int categoryTreeId, int versionId) {
        super(ctx, INFO);
        set("category_id", categoryId);
        set("ctg_id", catalogId);
        set("ctr_id", categoryTreeId);
        set("version_id", versionId);
    }

    public CategoryDataEntryWA(AustinContext ctx, ServletRequest request) {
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
