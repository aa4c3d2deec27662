package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens the making of a new catalog (its spec, name and primary hierarchy) in the catalog console. */
public class NewCatalogWA extends WebAction {

    /**
     * An empty list, the same as new String[0]. Neither constructor sets a value, and DOIT makes
     * "new_catalog" available outside the class.
     */
    private static final Info INFO = new Info("NewCatalog", ResourceList.PAGE_OBJ_CTG_CONSOLE, "new_catalog",
        new String[] {}, ResourceList.COMMON_IMAGE_NEW_BUTTON);

    public static final String DOIT = INFO.doit;

    public NewCatalogWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    public NewCatalogWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
