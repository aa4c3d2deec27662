/*
 * Static data access for a company's data sources: one private, eagerly built instance bound to
 * tctg_dso_data_source and GenCtgDsoDataSource, and each static method hands a where clause and
 * its parameters to the inherited GenTable select, selectOne, insertBean, updateBean or delete.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenCtgDsoDataSourceTable extends GenTable {

    private static final GenCtgDsoDataSourceTable INSTANCE = new GenCtgDsoDataSourceTable();

    private GenCtgDsoDataSourceTable() {
        super("tctg_dso_data_source", GenCtgDsoDataSource.class);
    }

    public static GenCtgDsoDataSourceTable inst() {
        return INSTANCE;
    }

    /** The data sources of a company, by name. */
    public static GenCtgDsoDataSource[] getDataSourcesList(AustinContext ctx, int companyId) throws Exception {
        // Ordering by upper(dso_name) sorts the names without regard to case.
        return (GenCtgDsoDataSource[]) INSTANCE.select(ctx, "dso_company_id = ? order by upper(dso_name)", companyId);
    }

    public static GenCtgDsoDataSource getById(AustinContext ctx, int id) throws Exception {
        return (GenCtgDsoDataSource) INSTANCE.selectOne(ctx, "dso_id = ?", id);
    }

    public static GenCtgDsoDataSource getByName(AustinContext ctx, int companyId, String name) throws Exception {
        // The name must match exactly, case included, unlike the case-blind ordering of
        // getDataSourcesList.
        return (GenCtgDsoDataSource) INSTANCE.selectOne(ctx, "dso_company_id = ? and dso_name = ?", companyId, name);
    }

    public static int insert(AustinContext ctx, GenCtgDsoDataSource row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }

    public static int update(AustinContext ctx, GenCtgDsoDataSource row) throws Exception {
        // The row is found by its own id, so setId must hold the stored id before this call.
        return INSTANCE.updateBean(ctx, row, "dso_id = ?", row.getId());
    }

    public static int delById(AustinContext ctx, int id) throws Exception {
        return INSTANCE.delete(ctx, "dso_id = ?", id);
    }
}
