package trigo_workflow.common.steps;

/**
 * A step running another workflow: an entry entering it enters the nested workflow's Initial step,
 * and leaves it by SUCCESS or FAILURE when it reaches the nested workflow's Success or Failure.
 */
public class NestedWorkflowStep extends AbstractStep {

    /**
     * -1 until setNestedWorkflow is called: no nested workflow chosen.
     */
    private int nestedWorkflowId = -1;

    /** The id of the nested workflow. */
    public int getNestedWorkflowDb() {
        return nestedWorkflowId;
    }

    public void setNestedWorkflow(int workflowId) {
        this.nestedWorkflowId = workflowId;
    }
}
