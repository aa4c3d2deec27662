/*
 * Looks up and appends history events in twfl_ceh_coll_entry_history through one shared GenTable
 * instance.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenWflCehCollEntryHistoryTable extends GenTable {

    private static final GenWflCehCollEntryHistoryTable INSTANCE = new GenWflCehCollEntryHistoryTable();

    private GenWflCehCollEntryHistoryTable() {
        super("twfl_ceh_coll_entry_history", GenWflCehCollEntryHistory.class);
    }

    public static GenWflCehCollEntryHistoryTable inst() {
        return INSTANCE;
    }

    /**
     * Returns null when no row has the id.
     */
    public static GenWflCehCollEntryHistory getById(AustinContext ctx, int id) throws Exception {
        return (GenWflCehCollEntryHistory) INSTANCE.selectOne(ctx, "ceh_id = ?", id);
    }

    /** The events of an entry of a collaboration area, oldest first. */
    public static GenWflCehCollEntryHistory[] getByEntry(AustinContext ctx, int companyId, String colAreaName, String workflowName,
                                                         String primaryKey) throws Exception {
        // Events with the same date come back in id order.
        return (GenWflCehCollEntryHistory[]) INSTANCE.select(ctx, "ceh_company_id = ? and ceh_col_area_name = ? and ceh_workflow_name = ?"
            + " and ceh_primary_key = ? order by ceh_date, ceh_id", companyId, colAreaName, workflowName, primaryKey);
    }

    /**
     * Writes every field, id included. Nothing here assigns an id, so the bean must already carry
     * one.
     */
    public static int insert(AustinContext ctx, GenWflCehCollEntryHistory h) throws Exception {
        return INSTANCE.insertBean(ctx, h);
    }
}
