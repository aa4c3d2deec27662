/*
 * Gives static access, through one shared instance, to the categorization maps in
 * tctg_ctm_categorization_map. A new map takes its id from getSequence, is stored with insertAll,
 * and is read back by company and map id.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenCtgCtmCategorizationMapTable extends GenTable {

    private static final GenCtgCtmCategorizationMapTable INSTANCE = new GenCtgCtmCategorizationMapTable();

    private GenCtgCtmCategorizationMapTable() {
        super("tctg_ctm_categorization_map", GenCtgCtmCategorizationMap.class);
    }

    public static GenCtgCtmCategorizationMapTable inst() {
        return INSTANCE;
    }

    /** A new id for a map. */
    public static int getSequence(AustinContext ctx) throws Exception {
        return nextId(ctx);
    }

    public static GenCtgCtmCategorizationMap getByCategoryMapId(AustinContext ctx, int companyId, int ctmId) throws Exception {
        return (GenCtgCtmCategorizationMap) INSTANCE.selectOne(ctx, "ctm_company_id = ? and ctm_categmap_id = ?", companyId, ctmId);
    }

    /** The maps of a company, by name. */
    public static GenCtgCtmCategorizationMap[] getByCompanyId(AustinContext ctx, int companyId) throws Exception {
        // upper() makes the name order case-insensitive, so a map named b sorts between A and C.
        return (GenCtgCtmCategorizationMap[]) INSTANCE.select(ctx, "ctm_company_id = ? order by upper(ctm_categmap_name)", companyId);
    }

    public static int insertAll(AustinContext ctx, GenCtgCtmCategorizationMap ctm) throws Exception {
        // Inserts only the one map it is given.
        return INSTANCE.insertBean(ctx, ctm);
    }

    public static int delByCategoryMapId(AustinContext ctx, int companyId, int ctmId) throws Exception {
        // Removes only the map row; its rules in tctg_cmd_categmap_detail are removed through
        // GenCtgCmdCategmapDetailTable.delByMapId.
        return INSTANCE.delete(ctx, "ctm_company_id = ? and ctm_categmap_id = ?", companyId, ctmId);
    }
}
