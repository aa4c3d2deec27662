/*
 * Supplies the hidden form and the browser function that open a catalog's views, posting "edit"
 * and catalog_id.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens the views of a catalog. */
public class EditCatalogViewWA extends WebAction {

    private static final Info INFO = new Info("EditCatalogView", ResourceList.PAGE_OBJ_CTG_VIEW, "edit",
        new String[] {"catalog_id"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    /**
     * The constructor is private and sets nothing, so getFormAndJS is the only member outside code
     * can use.
     */
    private EditCatalogViewWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
