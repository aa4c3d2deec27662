/*
 * Builds the buttons and the hidden form that post "add_items_in_data_entry" with a catalog,
 * hierarchy, category and count to the item data entry page, and reads those four back from that
 * page's request.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens the item data entry screen on new items of a catalog (count of them), in a category of one of its hierarchies. */
public class AddItemInDataEntryScreenWA extends WebAction {

    /**
     * The name gives the browser function additemindataentryscreen_webaction and its form
     * additemindataentryscreen_webaction_form, and the order of the parameters fixes them as arg0
     * to arg3.
     */
    private static final Info INFO = new Info("AddItemInDataEntryScreen", ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY, "add_items_in_data_entry",
        new String[] {"catalog_id", "category_tree_id", "category_id", "count"}, ResourceList.COMMON_IMAGE_ADD_BUTTON);

    public static final String DOIT = INFO.doit;

    public AddItemInDataEntryScreenWA(AustinContext ctx, int catalogId, int categoryTreeId, int categoryId, int count) {
        super(ctx, INFO);
        set("catalog_id", catalogId);
        set("category_tree_id", categoryTreeId);
        set("category_id", categoryId);
        set("count", count);
    }

    public AddItemInDataEntryScreenWA(AustinContext ctx, ServletRequest request) {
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

    /**
     * On an action built from a request, the value is the posted string, parsed to an int with -1
     * given to StringUtils.checkInt as the default.
     */
    public int getCount() {
        return getInt("count");
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
