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

    // specs and spec maps

    /** The specs of a company and the system specs: id, name, type, by name. */
    public static String[][] getSpecsOfCompany(AustinContext ctx, int companyId) throws Exception {
        return rows(q(ctx, "select spc_id, spc_name, spa_value from spc left join spa on (spa_spec_id = spc_id and spa_name = 'TYPE'"
            + " and spa_next_version_id = 999999999) where spc_company_id in (?, -2) order by upper(spc_name)", companyId));
    }

    /** The specs of a company and of another (-2: the system) whose spec attribute has a value: id, name, by name. */
    public static String[][] getSpecsByCompanyAndType(AustinContext ctx, int companyId, int otherCompanyId, String attrName,
                                                      String attrValue) throws Exception {
        return rows(q(ctx, "select spc_id, spc_name from spc, spa where spc_company_id in (?, ?) and spa_spec_id = spc_id"
            + " and spa_name = ? and spa_value = ? and spa_next_version_id = 999999999 order by upper(spc_name)",
            companyId, otherCompanyId, attrName, attrValue));
    }

    /**
     * The spec maps of a company written up to a version: id, name, type, catalog id (of the end
     * that is a catalog, else -1), source name, destination id, destination name, source spec id and
     * name, destination spec id and name (-1 and "" for an end that is a catalog).
     */
    public static String[][] getSpecMapList(AustinContext ctx, int companyId, int version, int nextVersion) throws Exception {
        String specSrc = "smp_type in ('FILE_SPEC_CATALOG_SPEC_MAP', 'CATALOG_SPEC_MARKET_SPEC_MAP', 'FILE_SPEC_CATALOG_MAP')";
        String specDst = "smp_type in ('FILE_SPEC_CATALOG_SPEC_MAP', 'CATALOG_SPEC_MARKET_SPEC_MAP', 'CATALOG_MARKET_SPEC_MAP')";
        return rows(q(ctx, "select smp_id, smp_name, smp_type,"
            + " case when not " + specSrc + " then smp_src_id when not " + specDst + " then smp_dst_id else -1 end,"
            + " coalesce(s.spc_name, 'Catalog ' || smp_src_id), smp_dst_id, coalesce(d.spc_name, 'Catalog ' || smp_dst_id),"
            + " case when " + specSrc + " then smp_src_id else -1 end, coalesce(s.spc_name, ''),"
            + " case when " + specDst + " then smp_dst_id else -1 end, coalesce(d.spc_name, '')"
            + " from tctg_smp_spec_map left join spc s on (" + specSrc + " and s.spc_id = smp_src_id)"
            + " left join spc d on (" + specDst + " and d.spc_id = smp_dst_id)"
            + " where smp_company_id = ? and smp_version_id <= ? and smp_version_id <= ? order by upper(smp_name)",
            companyId, version, nextVersion));
    }

    /** The specs (id, name) one of whose nodes holds a copy of the sub-spec. */
    public static String[][] getSpecsHoldingSubSpec(AustinContext ctx, int subSpecId) throws Exception {
        return rows(q(ctx, "select distinct spc_id, spc_name from spc, noa where noa_spec_id = spc_id and noa_name = 'SUB_SPEC'"
            + " and noa_value = ? and noa_next_version_id = 999999999 order by 2", "" + subSpecId));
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
