/*
 * Builds the buttons and the hidden form that post "view" with a hierarchy id to the inheritance
 * rule console, drawn with the hierarchy inherit image instead of a view button.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens the inheritance rules of a hierarchy (ctr_id) on the inheritance rule console. */
public class CategoryTreeInheritanceRulesWA extends WebAction {

    private static final Info INFO = new Info("CategoryTreeInheritanceRules", ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE, "view",
        new String[] {"ctr_id"}, ResourceList.CATALOG_IMAGE_ITEM_INHERIT);

    /**
     * set boxes the int, and getJsSubmit sends it single-quoted, so the page receives ctr_id as a
     * string.
     */
    public CategoryTreeInheritanceRulesWA(AustinContext ctx, int ctrId) {
        super(ctx, INFO);
        set("ctr_id", ctrId);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
