/*
 * Reads and writes tctg_smp_spec_map through one shared instance. Each static method passes a
 * where clause whose ? placeholders are bound, in order, to its remaining arguments.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenCtgSmpSpecMapTable extends GenTable {

    private static final GenCtgSmpSpecMapTable INSTANCE = new GenCtgSmpSpecMapTable();

    private GenCtgSmpSpecMapTable() {
        super("tctg_smp_spec_map", GenCtgSmpSpecMap.class);
    }

    public static GenCtgSmpSpecMapTable inst() {
        return INSTANCE;
    }

    public static GenCtgSmpSpecMap getById(AustinContext ctx, int id) throws Exception {
        return (GenCtgSmpSpecMap) INSTANCE.selectOne(ctx, "smp_id = ?", id);
    }

    /**
     * Takes the name before the company id, the reverse of the other lookups here, and binds them
     * in that order.
     */
    public static GenCtgSmpSpecMap getByName(AustinContext ctx, String name, int companyId) throws Exception {
        return (GenCtgSmpSpecMap) INSTANCE.selectOne(ctx, "smp_name = ? and smp_company_id = ?", name, companyId);
    }

    /** The maps of a company of a kind from a source to a destination, by name. */
    public static GenCtgSmpSpecMap[] getByTypeSrcDst(AustinContext ctx, int companyId, String type, int srcId, int dstId) throws Exception {
        // All four filters must match, and the result is sorted by smp_name.
        return (GenCtgSmpSpecMap[]) INSTANCE.select(ctx, "smp_company_id = ? and smp_type = ? and smp_src_id = ? and smp_dst_id = ? order by smp_name",
            companyId, type, srcId, dstId);
    }

    public static int insert(AustinContext ctx, GenCtgSmpSpecMap m) throws Exception {
        return INSTANCE.insertBean(ctx, m);
    }

    /**
     * Finds the row by m.getId(), so the bean's id must be set before calling.
     */
    public static int update(AustinContext ctx, GenCtgSmpSpecMap m) throws Exception {
        return INSTANCE.updateBean(ctx, m, "smp_id = ?", m.getId());
    }

    /**
     * Deletes only the map row; its detail rows in tctg_smd_spec_map_detail are removed
     * separately, through GenCtgSmdSpecMapDetailTable.deleteByMap.
     */
    public static int delete(AustinContext ctx, int id) throws Exception {
        return INSTANCE.delete(ctx, "smp_id = ?", id);
    }
}
