/*
 * Describes the action that opens system-wide access, and it has no arguments. INFO passes an
 * empty name array, so the constructor sets no values before it hands INFO to WebAction.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens the system-wide access of the roles (the company's default object group). */
public class EditSystemWideAccessWA extends WebAction {

    private static final Info INFO = new Info("EditSystemWideAccess", ResourceList.PAGE_OBJ_EDIT_SYSTEM_WIDE_ACCESS, "edit",
        new String[0], ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    public EditSystemWideAccessWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
