package talladex;

import austin.web.webobjects.JSEventHandler;

/** Fills the exit value list with the default exit values of the step type chosen. */
class WorkflowStepSetupClosure2 extends JSEventHandler {
    private final String exitValuesStaticPopulateJsName;

    private final workflow_step_setup setup;

    WorkflowStepSetupClosure2(workflow_step_setup setup, String string) {
        this.setup = setup;
        this.exitValuesStaticPopulateJsName = string;
    }

    public void render(StringBuffer out) {
        // this.value is the value of the control the handler is attached to, the step type chosen;
        // the function named is called with it.
        out.append(exitValuesStaticPopulateJsName).append("(this.value);");
    }
}
