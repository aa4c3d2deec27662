/*
 * Describes the action that opens an item read only on a chosen tab. Only its static getFormAndJS
 * is usable from outside the class.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Shows an item (catalog_id, item_id, version_id) read only, on a tab (active_tab). */
public class ViewItemWA extends WebAction {

    private static final Info INFO = new Info("ViewItem", ResourceList.PAGE_OBJ_CAT_ADD_MOD_ITEM, "view_item",
        new String[] {"catalog_id", "item_id", "version_id", "active_tab"}, ResourceList.COMMON_IMAGE_VIEW_BUTTON);

    /**
     * The constructor is private and the class defines no setters, so the four keys are never set
     * from Java here.
     */
    private ViewItemWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
