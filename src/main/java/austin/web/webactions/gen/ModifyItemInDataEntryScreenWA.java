package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens the item data entry screen on an item of a catalog, at a version, on a tab. */
public class ModifyItemInDataEntryScreenWA extends WebAction {

    private static final Info INFO = new Info("ModifyItemInDataEntryScreen", ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY, "modify_item_in_data_entry",
        new String[] {"catalog_id", "item_id", "version_id", "category_tree_id", "active_tab", "category_id"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    public static final String DOIT = INFO.doit;

    public ModifyItemInDataEntryScreenWA(AustinContext ctx, int catalogId, int itemId, int versionId, int categoryTreeId, int activeTab, int categoryId) {
        super(ctx, INFO);
        set("catalog_id", catalogId);
        set("item_id", itemId);
        set("version_id", versionId);
        set("category_tree_id", categoryTreeId);
        set("active_tab", activeTab);
        set("category_id", categoryId);
    }

    public ModifyItemInDataEntryScreenWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public int getCatalogId() {
        return getInt("catalog_id");
    }

    public int getItemId() {
        return getInt("item_id");
    }

    public int getVersionId() {
        return getInt("version_id");
    }

    public int getCategoryTreeId() {
        return getInt("category_tree_id");
    }

    public int getActiveTab() {
        return getInt("active_tab");
    }

    public int getCategoryId() {
        return getInt("category_id");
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
