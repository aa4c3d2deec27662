/*
 * Describes the action that opens one workflow for editing on the workflow setup page. It carries
 * the workflow's id and name, and is built either from those two values or from a servlet request.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens a workflow (wfl_id, wfl_name) on the workflow setup page to edit it. */
public class EditWorkflowWA extends WebAction {

    private static final Info INFO = new Info("EditWorkflow", ResourceList.PAGE_OBJ_WORKFLOW_SETUP, "edit_wfl",
        new String[] {"wfl_id", "wfl_name"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    public EditWorkflowWA(AustinContext ctx, int wflId, String wflName) {
        super(ctx, INFO);
        set("wfl_id", wflId);
        set("wfl_name", wflName);
    }

    /**
     * Sets nothing itself; the request and INFO go straight to WebAction's constructor.
     */
    public EditWorkflowWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
