/*
 * Gives static access to the rows of tctg_smd_spec_map_detail through the single instance the
 * private constructor allows. Reads and deletes go by the owning map's id, and inserts take a
 * whole bean.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenCtgSmdSpecMapDetailTable extends GenTable {

    private static final GenCtgSmdSpecMapDetailTable INSTANCE = new GenCtgSmdSpecMapDetailTable();

    private GenCtgSmdSpecMapDetailTable() {
        super("tctg_smd_spec_map_detail", GenCtgSmdSpecMapDetail.class);
    }

    public static GenCtgSmdSpecMapDetailTable inst() {
        return INSTANCE;
    }

    public static GenCtgSmdSpecMapDetail[] getByMap(AustinContext ctx, int mapId) throws Exception {
        return (GenCtgSmdSpecMapDetail[]) INSTANCE.select(ctx, "smd_map_id = ?", mapId);
    }

    public static int insert(AustinContext ctx, GenCtgSmdSpecMapDetail d) throws Exception {
        return INSTANCE.insertBean(ctx, d);
    }

    /**
     * Matches on smd_map_id only, so one call clears every detail row of that map at once.
     */
    public static int deleteByMap(AustinContext ctx, int mapId) throws Exception {
        return INSTANCE.delete(ctx, "smd_map_id = ?", mapId);
    }
}
