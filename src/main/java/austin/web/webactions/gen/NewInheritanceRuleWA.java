/*
 * Describes the argument-free action that opens the form of a new inheritance rule. INFO uses the
 * rule console page that the edit action also uses, and DOIT exposes INFO's doit field.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens the form of a new inheritance rule on the inheritance rule console. */
public class NewInheritanceRuleWA extends WebAction {

    private static final Info INFO = new Info("NewInheritanceRule", ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE, "new_rule",
        new String[0], ResourceList.COMMON_IMAGE_NEW_BUTTON);

    public static final String DOIT = INFO.doit;

    public NewInheritanceRuleWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
