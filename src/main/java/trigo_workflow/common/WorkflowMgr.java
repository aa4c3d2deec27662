package trigo_workflow.common;

import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenWflWfsWorkflowStep;
import austin.gendb.GenWflWfsWorkflowStepTable;

import trigo_workflow.interfaces.IWorkflow;

/** The session's access to the workflows and collaboration areas (ctx.getWorkflowMgr()). */
public class WorkflowMgr {

    private final AustinContext ctx;

    public WorkflowMgr(AustinContext ctx) {
        this.ctx = ctx;
    }

    /** The workflow of an id, read anew; an AustinException if there is none. */
    public IWorkflow getWorkflowById(int id) throws Exception {
        return Workflow.load(ctx, id);
    }

    /** A new workflow (with the default steps), not yet written. */
    public IWorkflow newWorkflow() {
        return new Workflow(ctx);
    }

    /** Deletes a workflow; one that another workflow nests cannot be deleted. */
    public void delWorkflowById(int id) throws Exception {
        GenWflWfsWorkflowStep[] nesting = GenWflWfsWorkflowStepTable.getByNestedWorkflow(ctx, id);
        if (nesting.length > 0) throw new AustinException("The workflow is nested in another workflow.");
        getWorkflowById(id).toDB(1);
    }
}
