package talladex;

import austin.web.webobjects.JSEventHandler;

/** Checks a radio control (the one the page gives) when the step's deadline date is changed. */
class WorkflowStepSetupClosure extends JSEventHandler {
    private final String radioCtrlHandleName;

    private final workflow_step_setup setup;

    WorkflowStepSetupClosure(workflow_step_setup setup, String string) {
        this.setup = setup;
        this.radioCtrlHandleName = string;
    }

    public void render(StringBuffer out) {
        // radioCtrlHandleName must be a script expression for the control: "document.f.r1" gives
        // "document.f.r1.checked = true;".
        out.append(radioCtrlHandleName).append(".checked = true;");
    }
}
