/*
 * Supplies only the hidden form and the one-argument browser function that post "view" with
 * catalog_id to the inheritance rule console.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens the inheritance rules of a catalog. */
public class CatalogInheritanceRulesWA extends WebAction {

    private static final Info INFO = new Info("CatalogInheritanceRules", ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE, "view",
        new String[] {"catalog_id"}, ResourceList.COMMON_IMAGE_VIEW_BUTTON);

    /**
     * The constructor is private, so outside code gets no instance and no button, and can reach
     * only getFormAndJS.
     */
    private CatalogInheritanceRulesWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
