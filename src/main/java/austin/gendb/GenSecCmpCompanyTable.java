/*
 * Looks up companies by id or by code, lists all of them, and writes one back. Each call goes
 * through one shared instance built at class initialisation and an inherited GenTable query with
 * bound ? values.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenSecCmpCompanyTable extends GenTable {

    private static final GenSecCmpCompanyTable INSTANCE = new GenSecCmpCompanyTable();

    /** The company id of a row that names none. */
    public static final int COMPANY_ID_DEFAULT_VALUE = austin.util.Checks.DEFAULT_ID;

    private GenSecCmpCompanyTable() {
        super("tsec_cmp_company", GenSecCmpCompany.class);
    }

    public static GenSecCmpCompanyTable inst() {
        return INSTANCE;
    }

    public static GenSecCmpCompany getById(AustinContext ctx, int companyId) throws Exception {
        return (GenSecCmpCompany) INSTANCE.selectOne(ctx, "cmp_company_id = ?", companyId);
    }

    public static GenSecCmpCompany getByCode(AustinContext ctx, String code) throws Exception {
        return (GenSecCmpCompany) INSTANCE.selectOne(ctx, "cmp_company_code = ?", code);
    }

    /** All companies, by type, then name. */
    public static GenSecCmpCompany[] getAllOrderByTypeName(AustinContext ctx) throws Exception {
        // 1=1 matches every row, so the clause only adds the sort: companies grouped by type, and
        // by name inside each type.
        return (GenSecCmpCompany[]) INSTANCE.select(ctx, "1=1 order by cmp_company_type, cmp_company_name");
    }

    public static int update(AustinContext ctx, GenSecCmpCompany company) throws Exception {
        // The row is found by the bean's company id, so that id must be set; changing it points
        // the update at a different company.
        return INSTANCE.updateBean(ctx, company, "cmp_company_id = ?", company.getCompanyId());
    }
}
