package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens the views of a catalog. */
public class EditCatalogViewWA extends WebAction {

    private static final Info INFO = new Info("EditCatalogView", ResourceList.PAGE_OBJ_CTG_VIEW, "edit",
        new String[] {"catalog_id"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    public static final String DOIT = INFO.doit;

    public EditCatalogViewWA(AustinContext ctx, int catalogId) {
        super(ctx, INFO);
        set("catalog_id", catalogId);
    }

    public EditCatalogViewWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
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
