/*
 * Reads, adds and removes the twfl_wsa_step_attr_group rows linking a step to attribute
 * collections, keyed by wsa_step_id through the single INSTANCE. There is no update here, so
 * changing a step's collections means deleteByStep and then one insert per collection; getByStep
 * sets no order.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenWflWsaStepAttrGroupTable extends GenTable {

    private static final GenWflWsaStepAttrGroupTable INSTANCE = new GenWflWsaStepAttrGroupTable();

    private GenWflWsaStepAttrGroupTable() {
        super("twfl_wsa_step_attr_group", GenWflWsaStepAttrGroup.class);
    }

    public static GenWflWsaStepAttrGroupTable inst() {
        return INSTANCE;
    }

    public static GenWflWsaStepAttrGroup[] getByStep(AustinContext ctx, int stepId) throws Exception {
        return (GenWflWsaStepAttrGroup[]) INSTANCE.select(ctx, "wsa_step_id = ?", stepId);
    }

    public static int insert(AustinContext ctx, GenWflWsaStepAttrGroup g) throws Exception {
        return INSTANCE.insertBean(ctx, g);
    }

    public static int deleteByStep(AustinContext ctx, int stepId) throws Exception {
        return INSTANCE.delete(ctx, "wsa_step_id = ?", stepId);
    }
}
