package austin.gendb;

import austin.context.AustinContext;

/** The inheritance rules: rows of tctg_inr_inheritance_rule. */
public class GenCtgInrInheritanceRuleTable extends GenTable {

    private static final GenCtgInrInheritanceRuleTable INSTANCE = new GenCtgInrInheritanceRuleTable();

    private GenCtgInrInheritanceRuleTable() {
        super("tctg_inr_inheritance_rule", GenCtgInrInheritanceRule.class);
    }

    /** The current rule of a company with the id, or null. */
    public static GenCtgInrInheritanceRule getById(AustinContext ctx, int companyId, int id) throws Exception {
        // The company is checked too, so an id of another company's rule reads null.
        return (GenCtgInrInheritanceRule) INSTANCE.selectOne(ctx, "inr_company_id = ? and inr_id = ? and inr_next_version_id = ?",
            companyId, id, GenCtgSpecPartTable.CURRENT);
    }

    /** The current rules of a company, of one catalog or hierarchy (-1: all), by name. */
    public static GenCtgInrInheritanceRule[] getByCompany(AustinContext ctx, int companyId, int containerId) throws Exception {
        // The parameter, not the column, is tested against -1, so containerId -1 drops the
        // container filter. upper() sorts the names without regard to case.
        return (GenCtgInrInheritanceRule[]) INSTANCE.select(ctx, "inr_company_id = ? and ? in (-1, inr_container_id)"
            + " and inr_next_version_id = ? order by upper(inr_name)", companyId, containerId, GenCtgSpecPartTable.CURRENT);
    }

    public static int insert(AustinContext ctx, GenCtgInrInheritanceRule row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }

    /** Ends the current row of a rule at a version: it stays as its history. */
    public static int endVersion(AustinContext ctx, int id, int version) throws Exception {
        // Only the current row changes. After that no row of the rule is current until a new one
        // is inserted, and a rule with no current row updates nothing and returns 0.
        return new austin.db.Query(ctx, "update tctg_inr_inheritance_rule set inr_next_version_id = ? where inr_id = ?"
            + " and inr_next_version_id = ?", new Object[] {version, id, GenCtgSpecPartTable.CURRENT}).executeUpdate();
    }
}
