package austin.gendb;

import austin.context.AustinContext;

public class GenPfmPfmPerformanceTable extends GenTable {

    /** The index that stands for the live figures rather than a stored snapshot. */
    public static final int INDEX_DEFAULT_VALUE = -1;

    private static final GenPfmPfmPerformanceTable INSTANCE = new GenPfmPfmPerformanceTable();

    private GenPfmPfmPerformanceTable() {
        super("tpfm_pfm_performance", GenPfmPfmPerformance.class);
    }

    public static GenPfmPfmPerformanceTable inst() {
        return INSTANCE;
    }

    /** The rows of a profile or of a snapshot, in order. */
    public static GenPfmPfmPerformance[] getById(AustinContext ctx, int id) throws Exception {
        // Profiles and snapshots share one id column, so this call reads either kind. Rows come in
        // seq order.
        return (GenPfmPfmPerformance[]) INSTANCE.select(ctx, "pfm_profile_id = ? order by pfm_seq", id);
    }

    public static int insert(AustinContext ctx, GenPfmPfmPerformance row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }
}
