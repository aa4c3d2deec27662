/*
 * Reads and writes the stored snapshots of page times in tpfm_pfi_perf_index through one shared
 * instance of the table helper, which is bound to the GenPfmPfiPerfIndex row bean.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenPfmPfiPerfIndexTable extends GenTable {

    private static final GenPfmPfiPerfIndexTable INSTANCE = new GenPfmPfiPerfIndexTable();

    private GenPfmPfiPerfIndexTable() {
        super("tpfm_pfi_perf_index", GenPfmPfiPerfIndex.class);
    }

    public static GenPfmPfiPerfIndexTable inst() {
        return INSTANCE;
    }

    /** The snapshots, the oldest first. */
    public static GenPfmPfiPerfIndex[] getAll(AustinContext ctx) throws Exception {
        // The always-true "1=1" gives the helper a where clause to append the ordering to;
        // snapshots with the same date fall back to index order.
        return (GenPfmPfiPerfIndex[]) INSTANCE.select(ctx, "1=1 order by pfi_date, pfi_index");
    }

    public static int insert(AustinContext ctx, GenPfmPfiPerfIndex index) throws Exception {
        return INSTANCE.insertBean(ctx, index);
    }
}
