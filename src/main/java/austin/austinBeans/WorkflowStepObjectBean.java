package austin.austinBeans;

import trigo_workflow.interfaces.IWorkflowStep;

/** A step of a workflow the user chose. */
public class WorkflowStepObjectBean extends AustinBean {

    public IWorkflowStep getBean() {
        return (IWorkflowStep) get();
    }

    public void setBean(IWorkflowStep step) {
        set(step);
        // A null step is stored, with an empty name.
        setName(step == null ? "" : step.getName());
    }
}
