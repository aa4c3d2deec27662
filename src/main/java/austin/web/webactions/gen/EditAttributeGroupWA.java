/*
 * Builds the buttons and the hidden form that post "edit" with an attribute group id to the group
 * editor, and reads that id back from the editor's request.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens an attribute group (attribute collection) in its editor. */
public class EditAttributeGroupWA extends WebAction {

    private static final Info INFO = new Info("EditAttributeGroup", ResourceList.PAGE_OBJ_EDIT_ATTRIBUTE_GROUP, "edit",
        new String[] {"grp_id"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    public EditAttributeGroupWA(AustinContext ctx, int attrGroupId) {
        super(ctx, INFO);
        set("grp_id", attrGroupId);
    }

    public EditAttributeGroupWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    /**
     * Returns the posted grp_id as an int, with -1 given to StringUtils.checkInt as the default.
     */
    public int getAttrGroupId() {
        return getInt("grp_id");
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
