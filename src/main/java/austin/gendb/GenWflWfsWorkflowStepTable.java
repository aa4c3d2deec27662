/*
 * Lists, adds, changes and removes twfl_wfs_workflow_step rows as GenWflWfsWorkflowStep beans
 * through the single INSTANCE. Steps of a workflow come back in wfs_id order, while steps found by
 * nested workflow come in no order set by this code.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenWflWfsWorkflowStepTable extends GenTable {

    private static final GenWflWfsWorkflowStepTable INSTANCE = new GenWflWfsWorkflowStepTable();

    private GenWflWfsWorkflowStepTable() {
        super("twfl_wfs_workflow_step", GenWflWfsWorkflowStep.class);
    }

    public static GenWflWfsWorkflowStepTable inst() {
        return INSTANCE;
    }

    public static GenWflWfsWorkflowStep[] getByWorkflow(AustinContext ctx, int workflowId) throws Exception {
        return (GenWflWfsWorkflowStep[]) INSTANCE.select(ctx, "wfs_workflow_id = ? order by wfs_id", workflowId);
    }

    /** The nested workflow steps that run a workflow. */
    public static GenWflWfsWorkflowStep[] getByNestedWorkflow(AustinContext ctx, int workflowId) throws Exception {
        return (GenWflWfsWorkflowStep[]) INSTANCE.select(ctx, "wfs_nested_workflow_id = ?", workflowId);
    }

    public static int insert(AustinContext ctx, GenWflWfsWorkflowStep s) throws Exception {
        return INSTANCE.insertBean(ctx, s);
    }

    public static int update(AustinContext ctx, GenWflWfsWorkflowStep s) throws Exception {
        // The key comes from the bean, so its id must already hold the row to change.
        return INSTANCE.updateBean(ctx, s, "wfs_id = ?", s.getId());
    }

    public static int delete(AustinContext ctx, int id) throws Exception {
        return INSTANCE.delete(ctx, "wfs_id = ?", id);
    }
}
