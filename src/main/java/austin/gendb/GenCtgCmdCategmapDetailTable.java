/*
 * Gives static access, through one shared instance, to the rules of categorization maps in
 * tctg_cmd_categmap_detail. New rule ids come from getSequence. Rules are read or deleted one at a
 * time by detail id, or all together by map id, and every condition includes the company id.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenCtgCmdCategmapDetailTable extends GenTable {

    private static final GenCtgCmdCategmapDetailTable INSTANCE = new GenCtgCmdCategmapDetailTable();

    private GenCtgCmdCategmapDetailTable() {
        super("tctg_cmd_categmap_detail", GenCtgCmdCategmapDetail.class);
    }

    public static GenCtgCmdCategmapDetailTable inst() {
        return INSTANCE;
    }

    /** A new id for a rule. */
    public static int getSequence(AustinContext ctx) throws Exception {
        // nextId is inherited and called statically here, so no table instance is passed to it.
        return nextId(ctx);
    }

    public static GenCtgCmdCategmapDetail getByDetailId(AustinContext ctx, int companyId, int detailId) throws Exception {
        return (GenCtgCmdCategmapDetail) INSTANCE.selectOne(ctx, "cmd_company_id = ? and cmd_detail_id = ?", companyId, detailId);
    }

    /** The rules of a map, in the order they were made. */
    public static GenCtgCmdCategmapDetail[] getByMapId(AustinContext ctx, int companyId, int ctmId) throws Exception {
        // Sorted by cmd_detail_id, so the rules come back in the order of their ids.
        return (GenCtgCmdCategmapDetail[]) INSTANCE.select(ctx, "cmd_company_id = ? and cmd_categmap_id = ? order by cmd_detail_id",
            companyId, ctmId);
    }

    public static int insertAll(AustinContext ctx, GenCtgCmdCategmapDetail cmd) throws Exception {
        // Inserts only the one rule it is given.
        return INSTANCE.insertBean(ctx, cmd);
    }

    public static int delByDetailId(AustinContext ctx, int companyId, int detailId) throws Exception {
        return INSTANCE.delete(ctx, "cmd_company_id = ? and cmd_detail_id = ?", companyId, detailId);
    }

    public static int delByMapId(AustinContext ctx, int companyId, int ctmId) throws Exception {
        // Removes only the rule rows of the map; the categories of those rules are kept in
        // tctg_cmc_categmap_categories and are removed through GenCtgCmcCategmapCategoriesTable.
        return INSTANCE.delete(ctx, "cmd_company_id = ? and cmd_categmap_id = ?", companyId, ctmId);
    }
}
