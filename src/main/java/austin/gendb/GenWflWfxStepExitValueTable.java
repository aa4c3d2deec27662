/*
 * Reads, adds and removes the twfl_wfx_step_exit_value rows of one step, always keyed by
 * wfx_step_id through the single INSTANCE. There is no update here, so a step's exit values are
 * replaced by deleteByStep and then one insert per value; getByStep sets no order.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenWflWfxStepExitValueTable extends GenTable {

    private static final GenWflWfxStepExitValueTable INSTANCE = new GenWflWfxStepExitValueTable();

    private GenWflWfxStepExitValueTable() {
        super("twfl_wfx_step_exit_value", GenWflWfxStepExitValue.class);
    }

    public static GenWflWfxStepExitValueTable inst() {
        return INSTANCE;
    }

    public static GenWflWfxStepExitValue[] getByStep(AustinContext ctx, int stepId) throws Exception {
        return (GenWflWfxStepExitValue[]) INSTANCE.select(ctx, "wfx_step_id = ?", stepId);
    }

    public static int insert(AustinContext ctx, GenWflWfxStepExitValue x) throws Exception {
        return INSTANCE.insertBean(ctx, x);
    }

    public static int deleteByStep(AustinContext ctx, int stepId) throws Exception {
        return INSTANCE.delete(ctx, "wfx_step_id = ?", stepId);
    }
}
