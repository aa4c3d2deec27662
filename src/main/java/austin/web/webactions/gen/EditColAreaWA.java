/*
 * Describes the action that opens one collaboration area for editing. One static INFO fixes its
 * name, page, key, single argument name col_area_id and image. Both constructors build on INFO,
 * and getFormAndJS returns the form and script for that same INFO.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens a collaboration area (col_area_id) on the collaboration area setup page. */
public class EditColAreaWA extends WebAction {

    private static final Info INFO = new Info("EditColArea", ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP, "edit_col_area",
        new String[] {"col_area_id"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    public EditColAreaWA(AustinContext ctx, int colAreaId) {
        super(ctx, INFO);
        set("col_area_id", colAreaId);
    }

    /**
     * Sets no value itself; it hands the servlet request to WebAction's constructor along with
     * INFO.
     */
    public EditColAreaWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
