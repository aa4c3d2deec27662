/*
 * Describes the action that starts a new workflow on the workflow setup page. INFO lists no
 * argument names, so neither constructor sets a value, and the edit actions for workflows use the
 * same page.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Starts a new workflow on the workflow setup page. */
public class NewWorkflowWA extends WebAction {

    private static final Info INFO = new Info("NewWorkflow", ResourceList.PAGE_OBJ_WORKFLOW_SETUP, "new_wfl",
        new String[] {}, ResourceList.COMMON_IMAGE_NEW_BUTTON);

    public NewWorkflowWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    /**
     * Passes the servlet request and INFO to WebAction's constructor without setting anything.
     */
    public NewWorkflowWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
