/*
 * Gives static access to the tctg_atg_attr_group table through one shared GenTable instance bound
 * to GenCtgAtgAttrGroup. It offers lookup by id or by name within a company, plus insert, update
 * and delete.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenCtgAtgAttrGroupTable extends GenTable {

    private static final GenCtgAtgAttrGroupTable INSTANCE = new GenCtgAtgAttrGroupTable();

    private GenCtgAtgAttrGroupTable() {
        super("tctg_atg_attr_group", GenCtgAtgAttrGroup.class);
    }

    public static GenCtgAtgAttrGroupTable inst() {
        return INSTANCE;
    }

    public static GenCtgAtgAttrGroup getById(AustinContext ctx, int id) throws Exception {
        return (GenCtgAtgAttrGroup) INSTANCE.selectOne(ctx, "atg_id = ?", id);
    }

    public static GenCtgAtgAttrGroup getByName(AustinContext ctx, String name, int companyId) throws Exception {
        // Parameters follow the order of the ? marks: the name first, then the company id.
        return (GenCtgAtgAttrGroup) INSTANCE.selectOne(ctx, "atg_name = ? and atg_company_id = ?", name, companyId);
    }

    public static int insert(AustinContext ctx, GenCtgAtgAttrGroup g) throws Exception {
        return INSTANCE.insertBean(ctx, g);
    }

    /**
     * Rewrites the row whose atg_id equals the bean's id, so that id must be set before the call.
     */
    public static int update(AustinContext ctx, GenCtgAtgAttrGroup g) throws Exception {
        return INSTANCE.updateBean(ctx, g, "atg_id = ?", g.getId());
    }

    public static int delete(AustinContext ctx, int id) throws Exception {
        return INSTANCE.delete(ctx, "atg_id = ?", id);
    }
}
