/*
 * Keeps grants of object actions to roles in tsec_cma_cap_role_object_map through a single shared
 * instance. Grants are read by role, added one at a time, and removed at three widths: all of a
 * role's grants in a company, those in one object group, or one exact action.
 * GenSecOacObjectActionTable reads this same table in a subquery to turn a role and group into
 * action rows.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenSecCmaCapRoleObjectMapTable extends GenTable {

    private static final GenSecCmaCapRoleObjectMapTable INSTANCE = new GenSecCmaCapRoleObjectMapTable();

    private GenSecCmaCapRoleObjectMapTable() {
        super("tsec_cma_cap_role_object_map", GenSecCmaCapRoleObjectMap.class);
    }

    public static GenSecCmaCapRoleObjectMapTable inst() {
        return INSTANCE;
    }

    /** Every grant of a role, in every object group. */
    public static GenSecCmaCapRoleObjectMap[] getByRole(AustinContext ctx, int roleId) throws Exception {
        // Filters on role id only; the company is not part of the match.
        return (GenSecCmaCapRoleObjectMap[]) INSTANCE.select(ctx, "cma_role_id = ?", roleId);
    }

    public static int insert(AustinContext ctx, GenSecCmaCapRoleObjectMap grant) throws Exception {
        return INSTANCE.insertBean(ctx, grant);
    }

    public static int deleteByRole(AustinContext ctx, int companyId, int roleId) throws Exception {
        // Removes every grant of the role in that company, across all of its object groups.
        return INSTANCE.delete(ctx, "cma_company_id = ? and cma_role_id = ?", companyId, roleId);
    }

    public static int deleteByRoleAndObg(AustinContext ctx, int companyId, int roleId, int obgId) throws Exception {
        return INSTANCE.delete(ctx, "cma_company_id = ? and cma_role_id = ? and cma_obg_id = ?", companyId, roleId, obgId);
    }

    public static int deleteGrant(AustinContext ctx, int roleId, int obgId, int oacId) throws Exception {
        // Matches role, object group and action without the company, so one exact grant is
        // removed; if that grant was stored twice, both rows go.
        return INSTANCE.delete(ctx, "cma_role_id = ? and cma_obg_id = ? and cma_oac_id = ?", roleId, obgId, oacId);
    }
}
