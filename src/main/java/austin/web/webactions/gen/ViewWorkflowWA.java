/*
 * Describes the action that opens a workflow, by id and name, on the workflow setup page.
 */
package austin.web.webactions.gen;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.web.webactions.WebAction;

/** Shows a workflow (wfl_id, wfl_name) on the workflow setup page. */
public class ViewWorkflowWA extends WebAction {

    private static final Info INFO = new Info("ViewWorkflow", ResourceList.PAGE_OBJ_WORKFLOW_SETUP, "view_wfl",
        new String[] {"wfl_id", "wfl_name"}, ResourceList.COMMON_IMAGE_VIEW_BUTTON);

    /**
     * The constructor is private and unused here, so only the static getFormAndJS serves callers.
     */
    private ViewWorkflowWA(AustinContext ctx) {
        super(ctx, INFO);
    }

    public static String getFormAndJS(AustinContext ctx, BackLink backLink) {
        return getFormAndJS(ctx, INFO, backLink);
    }
}
