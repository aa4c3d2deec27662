package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/**
 * Opens the user page on a user of an organization (the organization explorer's user, an item of its
 * organization), with the arguments of the item data entry screen's action.
 */
public class ModifyUserInDataEntryScreenWA extends WebAction {

    /**
     * Mirrors the six names of ModifyItemInDataEntryScreenWA, with userIDField in place of item_id
     * and organization names in place of category ones. It opens the user page with "view_user".
     */
    private static final Info INFO = new Info("ModifyUserInDataEntryScreen", ResourceList.PAGE_OBJ_ADM_USER_VIEW, "view_user",
        new String[] {"catalog_id", "userIDField", "version_id", "organization_tree_id", "active_tab", "organization_id"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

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
