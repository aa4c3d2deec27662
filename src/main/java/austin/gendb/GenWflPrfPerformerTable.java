/*
 * Reads, adds and removes twfl_prf_performer rows as GenWflPrfPerformer beans, always selected by
 * prf_owner_id through the single INSTANCE. There is no update here, so an owner's performers are
 * changed by deleteByOwner and then one insert per new performer.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenWflPrfPerformerTable extends GenTable {

    private static final GenWflPrfPerformerTable INSTANCE = new GenWflPrfPerformerTable();

    private GenWflPrfPerformerTable() {
        super("twfl_prf_performer", GenWflPrfPerformer.class);
    }

    public static GenWflPrfPerformerTable inst() {
        return INSTANCE;
    }

    /** The performers of a step or the administrators of a collaboration area. */
    public static GenWflPrfPerformer[] getByOwner(AustinContext ctx, int ownerId) throws Exception {
        return (GenWflPrfPerformer[]) INSTANCE.select(ctx, "prf_owner_id = ?", ownerId);
    }

    public static int insert(AustinContext ctx, GenWflPrfPerformer p) throws Exception {
        return INSTANCE.insertBean(ctx, p);
    }

    public static int deleteByOwner(AustinContext ctx, int ownerId) throws Exception {
        return INSTANCE.delete(ctx, "prf_owner_id = ?", ownerId);
    }
}
