/*
 * Describes the action that opens one step of a workflow for editing. INFO lists four argument
 * names: the workflow's id and name, and the step's id and name. An instance is built either from
 * these values or from a servlet request.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

import javax.servlet.ServletRequest;

/** Opens a step (by name) of the workflow being set up on the step setup page to edit it. */
public class EditWorkflowStepWA extends WebAction {

    private static final Info INFO = new Info("EditWorkflowStep", ResourceList.PAGE_OBJ_WORKFLOW_STEP_SETUP, "edit_wfl_step",
        new String[] {"wfl_id", "wfl_name", "wfl_step_id", "wfl_step_name"}, ResourceList.COMMON_IMAGE_EDIT_BUTTON);

    /**
     * The workflow id is an int but the step id is a String. Each of the four values goes under
     * the name INFO lists for it, so a caller must pass both names as well as both ids.
     */
    public EditWorkflowStepWA(AustinContext ctx, int wflId, String wflName, String stepId, String stepName) {
        super(ctx, INFO);
        set("wfl_id", wflId);
        set("wfl_name", wflName);
        set("wfl_step_id", stepId);
        set("wfl_step_name", stepName);
    }

    public EditWorkflowStepWA(AustinContext ctx, ServletRequest request) {
        super(ctx, INFO, request);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
