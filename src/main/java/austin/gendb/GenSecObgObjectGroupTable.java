/*
 * Finds object groups by id or by name within a company, lists a company's groups, and inserts or
 * updates one. Each call goes through a single shared instance and inherited GenTable queries with
 * bound ? values.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenSecObgObjectGroupTable extends GenTable {

    private static final GenSecObgObjectGroupTable INSTANCE = new GenSecObgObjectGroupTable();

    private GenSecObgObjectGroupTable() {
        super("tsec_obg_object_group", GenSecObgObjectGroup.class);
    }

    public static GenSecObgObjectGroupTable inst() {
        return INSTANCE;
    }

    public static GenSecObgObjectGroup getById(AustinContext ctx, int id) throws Exception {
        return (GenSecObgObjectGroup) INSTANCE.selectOne(ctx, "obg_id = ?", id);
    }

    public static GenSecObgObjectGroup getByName(AustinContext ctx, String name, int companyId) throws Exception {
        // Bind values follow the ? order, name first and then company id, so a name is only looked
        // up within one company.
        return (GenSecObgObjectGroup) INSTANCE.selectOne(ctx, "obg_name = ? and obg_company_id = ?", name, companyId);
    }

    /** The object groups of a company, by name. */
    public static GenSecObgObjectGroup[] getAll(AustinContext ctx, int companyId) throws Exception {
        // Sorted by obg_name as the database compares names; no case folding is applied here.
        return (GenSecObgObjectGroup[]) INSTANCE.select(ctx, "obg_company_id = ? order by obg_name", companyId);
    }

    public static int insert(AustinContext ctx, GenSecObgObjectGroup obg) throws Exception {
        return INSTANCE.insertBean(ctx, obg);
    }

    public static int update(AustinContext ctx, GenSecObgObjectGroup obg) throws Exception {
        // Picks the row by the bean's id; a bean still holding its starting -1 matches no group
        // unless a row has that id.
        return INSTANCE.updateBean(ctx, obg, "obg_id = ?", obg.getId());
    }
}
