/*
 * Looks up and changes specs in tctg_spc_specification through one shared instance. getByName also
 * reaches the system specs filed under company -2, and getByCompany returns them when given -2.
 * The id-based calls match spc_id alone, with no company filter.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenCtgSpcSpecificationTable extends GenTable {

    private static final GenCtgSpcSpecificationTable INSTANCE = new GenCtgSpcSpecificationTable();

    private GenCtgSpcSpecificationTable() {
        super("tctg_spc_specification", GenCtgSpcSpecification.class);
    }

    public static GenCtgSpcSpecificationTable inst() {
        return INSTANCE;
    }

    /** The specs of a company (-2: the system specs), by name. */
    public static GenCtgSpcSpecification[] getByCompany(AustinContext ctx, int companyId) throws Exception {
        // Sorts on upper(spc_name), so names order regardless of case; for example, "apple" comes
        // before "Banana".
        return (GenCtgSpcSpecification[]) INSTANCE.select(ctx, "spc_company_id = ? order by upper(spc_name)", companyId);
    }

    public static GenCtgSpcSpecification getById(AustinContext ctx, int id) throws Exception {
        return (GenCtgSpcSpecification) INSTANCE.selectOne(ctx, "spc_id = ?", id);
    }

    /** The spec of that name in a company or among the system specs (-2), or null. */
    public static GenCtgSpcSpecification getByName(AustinContext ctx, String name, int companyId) throws Exception {
        // Binds companyId to the first slot of the in list. With company 5, rows of company 5 or
        // -2 qualify, so a system spec can satisfy the lookup for any company.
        return (GenCtgSpcSpecification) INSTANCE.selectOne(ctx, "spc_name = ? and spc_company_id in (?, -2)", name, companyId);
    }

    public static int insert(AustinContext ctx, GenCtgSpcSpecification spec) throws Exception {
        return INSTANCE.insertBean(ctx, spec);
    }

    public static int update(AustinContext ctx, GenCtgSpcSpecification spec) throws Exception {
        return INSTANCE.updateBean(ctx, spec, "spc_id = ?", spec.getId());
    }

    public static int delete(AustinContext ctx, int id) throws Exception {
        return INSTANCE.delete(ctx, "spc_id = ?", id);
    }
}
