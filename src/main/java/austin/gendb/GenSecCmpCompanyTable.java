package austin.gendb;

import austin.context.AustinContext;

public class GenSecCmpCompanyTable extends GenTable {

    private static final GenSecCmpCompanyTable INSTANCE = new GenSecCmpCompanyTable();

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

    public static int update(AustinContext ctx, GenSecCmpCompany company) throws Exception {
        return INSTANCE.updateBean(ctx, company, "cmp_company_id = ?", company.getCompanyId());
    }
}
