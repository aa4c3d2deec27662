package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens the item data entry screen on items of a catalog (item_ids, separated by '|' or ','), at a version. */
public class ModifyItemsInDataEntryScreenWA extends WebAction {

    private static final Info INFO = new Info("ModifyItemsInDataEntryScreen", ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY, "modify_items_in_data_entry",
        new String[] {"catalog_id", "category_tree_id", "category_id", "version_id", "item_ids"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    public static final String DOIT = INFO.doit;

    public ModifyItemsInDataEntryScreenWA(AustinContext ctx, int catalogId, int categoryTreeId, int categoryId, int versionId, String itemIds) {
        super(ctx, INFO);
        set("catalog_id", catalogId);
        set("category_tree_id", categoryTreeId);
        set("category_id", categoryId);
        set("version_id", versionId);
        set("item_ids", itemIds);
    }

    public ModifyItemsInDataEntryScreenWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public int getCatalogId() {
        return getInt("catalog_id");
    }

    public int getCategoryTreeId() {
        return getInt("category_tree_id");
    }

    public int getCategoryId() {
        return getInt("category_id");
    }

    public int getVersionId() {
        return getInt("version_id");
    }

    public String getItemIds() {
        return getString("item_ids");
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
