/*
 * Describes the argument-free action that opens a new object group. It shares the group page with
 * the edit action, but uses its own key, new_obg, and the new button image.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens the page of a new object group (access control group). */
public class NewObjectGroupWA extends WebAction {

    private static final Info INFO = new Info("NewObjectGroup", ResourceList.PAGE_OBJ_EDIT_ACCESS_CONTROL_GROUP, "new_obg",
        new String[0], ResourceList.COMMON_IMAGE_NEW_BUTTON);

    public NewObjectGroupWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
