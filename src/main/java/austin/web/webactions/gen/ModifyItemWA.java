package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens an item (catalog_id, item_id, version_id) of a hierarchy's category (ctr_id) for change, on a tab (active_tab). */
public class ModifyItemWA extends WebAction {

    /**
     * Names the hierarchy "ctr_id", where the data entry screen actions use "category_tree_id".
     * Values for this form go under this spelling.
     */
    private static final Info INFO = new Info("ModifyItem", ResourceList.PAGE_OBJ_CAT_ADD_MOD_ITEM, "modify_item",
        new String[] {"catalog_id", "item_id", "version_id", "ctr_id", "active_tab"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    /**
     * Private, so other classes reach the action only through getFormAndJS, getForm and
     * getJSAction.
     */
    private ModifyItemWA(AustinContext ctx) {
        super(ctx, INFO);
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
