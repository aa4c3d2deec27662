/*
 * Describes the argument-free action that opens the attribute group editor on a new group. INFO
 * takes the add button image rather than the new button image that the other creation actions here
 * use.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Opens the attribute group editor on a new group. */
public class NewAttributeGroupWA extends WebAction {

    private static final Info INFO = new Info("NewAttributeGroup", ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP, "new",
        new String[0], ResourceList.COMMON_IMAGE_ADD_BUTTON);

    public NewAttributeGroupWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
