/*
 * Describes the action that opens one inheritance rule's form. A page can build it from a rule id,
 * or pass a servlet request to WebAction and read the id back with getRuleId. Both paths meet at
 * the single argument name inr_id that INFO lists.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens the form of an inheritance rule (inr_id) on the inheritance rule console. */
public class EditInheritanceRuleWA extends WebAction {

    private static final Info INFO = new Info("EditInheritanceRule", ResourceList.PAGE_OBJ_INHERITANCE_RULE_CONSOLE, "edit_rule",
        new String[] {"inr_id"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    public static final String DOIT = INFO.doit;

    public EditInheritanceRuleWA(AustinContext ctx, int ruleId) {
        super(ctx, INFO);
        set("inr_id", ruleId);
    }

    public EditInheritanceRuleWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    /**
     * Reads inr_id through getInt, the same key the id constructor writes, so a rule id of 42 set
     * there comes back as 42.
     */
    public int getRuleId() {
        return getInt("inr_id");
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
