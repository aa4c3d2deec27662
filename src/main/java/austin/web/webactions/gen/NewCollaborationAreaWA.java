/*
 * Describes the action that starts a new collaboration area. INFO lists no argument names, so
 * neither constructor sets a value. It shares its page with the action that edits an existing
 * area.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Starts a new collaboration area on the collaboration area setup page. */
public class NewCollaborationAreaWA extends WebAction {

    private static final Info INFO = new Info("NewCollaborationArea", ResourceList.PAGE_OBJ_COLLABORATION_AREA_SETUP, "new_col_area",
        new String[] {}, ResourceList.COMMON_IMAGE_NEW_BUTTON);

    public NewCollaborationAreaWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    /**
     * Hands the servlet request and INFO to WebAction's constructor, adding no values of its own.
     */
    public NewCollaborationAreaWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
