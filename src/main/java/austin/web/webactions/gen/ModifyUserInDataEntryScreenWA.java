package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens the item data entry screen on a user (an item of an organization), at a version, on a tab. */
public class ModifyUserInDataEntryScreenWA extends WebAction {

    private static final Info INFO = new Info("ModifyUserInDataEntryScreen", ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY, "modify_item_in_data_entry",
        new String[] {"catalog_id", "item_id", "version_id", "category_tree_id", "active_tab", "category_id"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    private ModifyUserInDataEntryScreenWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    /** The action's form, posting into a frame or window (null: the same one). */
    public static String getForm(AustinContext ctx, BackLink backLink, String target) {
        return getForm(ctx, INFO, backLink, target);
    }

    public static String getJSAction() {
        return getJSAction(INFO);
    }
}
