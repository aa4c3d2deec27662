package austin.db;

import austin.context.AustinContext;

/**
 * The named queries of the pages, in one place. Each query is a static method named after what it
 * reads: {@code getXxxQ(ctx, params...)} returns the IQuery (to run with a processor, to page or to
 * count it), {@code getXxx(ctx, params...)} runs it and returns its rows as String[][], and
 * {@code delXxx}/{@code updXxx} run an update and return its count. Values are ? parameters:
 * <pre>
 * public static IQuery getUsersOfCompanyQ(AustinContext ctx, int companyId) {
 *     return q(ctx, "select scu_user_id, scu_username from tsec_scu_user where scu_company_id = ? order by 2", companyId);
 * }
 * public static String[][] getUsersOfCompany(AustinContext ctx, int companyId) throws Exception {
 *     return rows(getUsersOfCompanyQ(ctx, companyId));
 * }
 * </pre>
 * Each area adds its queries here, in a section of its own.
 */
public class QueryExec {

    protected static IQuery q(AustinContext ctx, String sql, Object... params) {
        return new Query(ctx, sql, params);
    }

    protected static String[][] rows(IQuery query) throws Exception {
        return (String[][]) query.execute(String2DProcessor.inst());
    }

    protected static int update(AustinContext ctx, String sql, Object... params) throws Exception {
        return new Query(ctx, sql, params).executeUpdate();
    }

    // users, roles and their access

    /** The object groups a role is granted actions in: obg id, obg name, obg description. */
    public static String[][] getOrmByRoleId(AustinContext ctx, int roleId, int companyId) throws Exception {
        return rows(q(ctx, "select g.obg_id, g.obg_name, g.obg_description from tsec_obg_object_group g where g.obg_company_id = ? "
            + "and g.obg_id in (select cma_obg_id from tsec_cma_cap_role_object_map where cma_role_id = ?) order by g.obg_name",
            companyId, roleId));
    }

    /** The roles granted actions in an object group, one row each: role id, name, id, description. */
    public static String[][] getOrmByObgId(AustinContext ctx, int obgId, int companyId) throws Exception {
        return rows(q(ctx, "select r.rol_role_id, r.rol_role_name, r.rol_role_id, r.rol_role_desc from tsec_rol_role r "
            + "where r.rol_company_id = ? and r.rol_role_id in (select cma_role_id from tsec_cma_cap_role_object_map "
            + "where cma_obg_id = ?) order by r.rol_role_id", companyId, obgId));
    }

    /** The attributes of a role whose names are like the pattern (ROLE_LOCALES%), by name. */
    public static IQuery getAllRoleLocalesQ(AustinContext ctx, int companyId, int roleId, String namePattern) {
        return q(ctx, "select * from tsec_rat_role_attributes where rat_company_id = ? and rat_role_id = ? and rat_name like ? "
            + "order by rat_name", companyId, roleId, namePattern);
    }
}
