package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens the item page on a new item of a catalog (a lookup table entry), in a category of one of its hierarchies. */
public class AddItemWA extends WebAction {

    /**
     * The hierarchy is posted as ctr_id and the category as selected_category.
     */
    private static final Info INFO = new Info("AddItem", ResourceList.PAGE_OBJ_CAT_ADD_MOD_ITEM, "add_item",
        new String[] {"catalog_id", "ctr_id", "selected_category"}, ResourceList.COMMON_IMAGE_ADD_BUTTON);

    public AddItemWA(AustinContext ctx, int catalogId, int categoryTreeId, int categoryId) {
        super(ctx, INFO);
        set("catalog_id", catalogId);
        set("ctr_id", categoryTreeId);
        set("selected_category", categoryId);
    }

    /**
     * Only holds the posted values; this class has no getters.
     */
    public AddItemWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
