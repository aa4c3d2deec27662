package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Lists the items of a catalog in a category of a hierarchy (-3: in none), of a selection, at a version. */
public class CatItemListWA extends WebAction {

    /**
     * The category comes first here, before the catalog. The JavaScript arguments follow this
     * order, and -3 as category means none.
     */
    private static final Info INFO = new Info("CatItemList", ResourceList.PAGE_OBJ_CAT_ITEM_LIST, "get_items",
        new String[] {"selected_category", "ctg_id", "selection_id", "ctr_id", "version_id"}, ResourceList.COMMON_IMAGE_VIEW_BUTTON);

    public CatItemListWA(AustinContext ctx, int categoryId, int catalogId, int selectionId, int categoryTreeId, int versionId) {
        super(ctx, INFO);
        set("selected_category", categoryId);
        set("ctg_id", catalogId);
        set("selection_id", selectionId);
        set("ctr_id", categoryTreeId);
        set("version_id", versionId);
    }

    public CatItemListWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }

    /** The action's form, posting into a frame or window (null: the same one). */
    public static String getForm(AustinContext ctx, BackLink backLink, String target) {
        // For posting into another frame or window. Pair it with getJSAction, not getFormAndJS.
        return getForm(ctx, INFO, backLink, target);
    }

    /**
     * The function alone, for pages that print the form with getForm.
     */
    public static String getJSAction() {
        return getJSAction(INFO);
    }
}
