package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens the item data entry screen on items of a catalog (item_ids, separated by '|' or ','), at a version. */
public class ModifyItemsInDataEntryScreenWA extends WebAction {

    /**
     * item_ids is one string holding several ids, separated by '|' or ','. The private constructor
     * sets none of the names.
     */
    private static final Info INFO = new Info("ModifyItemsInDataEntryScreen", ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY, "modify_items_in_data_entry",
        new String[] {"catalog_id", "category_tree_id", "category_id", "version_id", "item_ids"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    public static final String DOIT = INFO.doit;

    private ModifyItemsInDataEntryScreenWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
