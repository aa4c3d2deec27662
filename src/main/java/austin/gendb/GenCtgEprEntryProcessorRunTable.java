package austin.gendb;

import austin.context.AustinContext;
import austin.db.Query;

/** The runs of entry processors: rows of tctg_epr_entry_processor_run. */
public class GenCtgEprEntryProcessorRunTable extends GenTable {

    private static final GenCtgEprEntryProcessorRunTable INSTANCE = new GenCtgEprEntryProcessorRunTable();

    private GenCtgEprEntryProcessorRunTable() {
        super("tctg_epr_entry_processor_run", GenCtgEprEntryProcessorRun.class);
    }

    /** The runs a select of the table (built by the page) reads. */
    public static GenCtgEprEntryProcessorRun[] execDynQuery(AustinContext ctx, String sql) throws Exception {
        // The SQL runs as given, with no bound parameters, and its rows are read as runs of this
        // table.
        return (GenCtgEprEntryProcessorRun[]) new Query(ctx, sql, null).execute(INSTANCE);
    }

    public static int insert(AustinContext ctx, GenCtgEprEntryProcessorRun row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }

    /** Deletes the runs over the entries of a container (ContainerTypeEnum name). */
    public static int deleteByContainer(AustinContext ctx, int containerId, String containerType) throws Exception {
        // containerType is compared as text, so it must be the enum's name exactly as stored in
        // the row.
        return INSTANCE.delete(ctx, "epr_container_id = ? and epr_container_type = ?", containerId, containerType);
    }

    public static int update(AustinContext ctx, GenCtgEprEntryProcessorRun row) throws Exception {
        // Matched by runId alone: the other fields of the bean are written, not used to find the
        // row.
        return INSTANCE.updateBean(ctx, row, "epr_run_id = ?", row.getRunId());
    }
}
