package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens the inheritance rules of a catalog. */
public class CatalogInheritanceRulesWA extends WebAction {

    private static final Info INFO = new Info("CatalogInheritanceRules", ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE, "view",
        new String[] {"catalog_id"}, ResourceList.COMMON_IMAGE_VIEW_BUTTON);

    public static final String DOIT = INFO.doit;

    public CatalogInheritanceRulesWA(AustinContext ctx, int catalogId) {
        super(ctx, INFO);
        set("catalog_id", catalogId);
    }

    public CatalogInheritanceRulesWA(AustinContext ctx, ServletRequest request) {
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
