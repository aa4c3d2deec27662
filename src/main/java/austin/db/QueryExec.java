package austin.db;

import austin.context.AustinContext;

/** Named queries of the pages. */
public class QueryExec {

    /** The object groups a role is granted actions in: obg id, obg name, obg description. */
    public static String[][] getOrmByRoleId(AustinContext ctx, int roleId, int companyId) throws Exception {
        return (String[][]) new Query(ctx, "select g.obg_id, g.obg_name, g.obg_description from tsec_obg_object_group g "
            + "where g.obg_company_id = ? and g.obg_id in (select cma_obg_id from tsec_cma_cap_role_object_map where cma_role_id = ?) "
            + "order by g.obg_name", new Object[] {companyId, roleId}).execute(String2DProcessor.inst());
    }

    /** The roles granted actions in an object group, one row each: role id, name, id, description. */
    public static String[][] getOrmByObgId(AustinContext ctx, int obgId, int companyId) throws Exception {
        return (String[][]) new Query(ctx, "select r.rol_role_id, r.rol_role_name, r.rol_role_id, r.rol_role_desc "
            + "from tsec_rol_role r where r.rol_company_id = ? and r.rol_role_id in "
            + "(select cma_role_id from tsec_cma_cap_role_object_map where cma_obg_id = ?) order by r.rol_role_id",
            new Object[] {companyId, obgId}).execute(String2DProcessor.inst());
    }

    /** The attributes of a role whose names are like the pattern (ROLE_LOCALES%), by name. */
    public static IQuery getAllRoleLocalesQ(AustinContext ctx, int companyId, int roleId, String namePattern) {
        return new Query(ctx, "select * from tsec_rat_role_attributes where rat_company_id = ? and rat_role_id = ? "
            + "and rat_name like ? order by rat_name", new Object[] {companyId, roleId, namePattern});
    }
}
