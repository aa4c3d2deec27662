/*
 * Builds the action that opens one step of a workflow on the workflow step setup page. It is made
 * from the workflow and step identifiers or from a posted request.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Shows a step (by name) of the workflow being set up on the step setup page. */
public class ViewWorkflowStepWA extends WebAction {

    private static final Info INFO = new Info("ViewWorkflowStep", ResourceList.PAGE_OBJ_WORKFLOW_STEP_SETUP, "view_wfl_step",
        new String[] {"wfl_id", "wfl_name", "wfl_step_id", "wfl_step_name"}, ResourceList.COMMON_IMAGE_VIEW_BUTTON);

    /**
     * The workflow id is an int, while the step id is taken as a String. Both are stored with
     * their names, matching the four keys in INFO in order.
     */
    public ViewWorkflowStepWA(AustinContext ctx, int wflId, String wflName, String stepId, String stepName) {
        super(ctx, INFO);
        set("wfl_id", wflId);
        set("wfl_name", wflName);
        set("wfl_step_id", stepId);
        set("wfl_step_name", stepName);
    }

    public ViewWorkflowStepWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
