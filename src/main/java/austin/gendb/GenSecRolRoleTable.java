/*
 * Reads and writes roles in tsec_rol_role through one shared instance. Roles are found by id, by
 * name within a company, by company, or by user through the tsec_urm_user_role_map table.
 * getSequence hands out an id through the inherited nextId, and insertAll, update and delete write
 * or remove the bean's row.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenSecRolRoleTable extends GenTable {

    /** The role id of no role. */
    public static final int ROLE_ID_DEFAULT_VALUE = -1;

    private static final GenSecRolRoleTable INSTANCE = new GenSecRolRoleTable();

    private GenSecRolRoleTable() {
        super("tsec_rol_role", GenSecRolRole.class);
    }

    public static GenSecRolRoleTable inst() {
        return INSTANCE;
    }

    /** The roles given to a user in a company. */
    public static GenSecRolRole[] getByUser(AustinContext ctx, int userId, int companyId) throws Exception {
        // The subquery collects every role mapped to the user regardless of company; the outer
        // rol_company_id test then keeps only that company's roles. There is no order by, so the
        // order is whatever the database returns.
        return (GenSecRolRole[]) INSTANCE.select(ctx,
            "rol_role_id in (select urm_role_id from tsec_urm_user_role_map where urm_user_id = ?) and rol_company_id = ?",
            userId, companyId);
    }

    public static GenSecRolRole getById(AustinContext ctx, int roleId) throws Exception {
        return (GenSecRolRole) INSTANCE.selectOne(ctx, "rol_role_id = ?", roleId);
    }

    public static GenSecRolRole getByRoleName(AustinContext ctx, String roleName, int companyId) throws Exception {
        // Names are looked up within one company, so a role with the same name in another company
        // is not matched.
        return (GenSecRolRole) INSTANCE.selectOne(ctx, "rol_role_name = ? and rol_company_id = ?", roleName, companyId);
    }

    /** The roles of a company, by name. */
    public static GenSecRolRole[] getByCompany(AustinContext ctx, int companyId) throws Exception {
        return (GenSecRolRole[]) INSTANCE.select(ctx, "rol_company_id = ? order by rol_role_name", companyId);
    }

    /** A new role id. */
    public static int getSequence(AustinContext ctx) throws Exception {
        // Delegates to the inherited static nextId with this context; no role row is written here.
        return nextId(ctx);
    }

    public static int insertAll(AustinContext ctx, GenSecRolRole role) throws Exception {
        return INSTANCE.insertBean(ctx, role);
    }

    public static int update(AustinContext ctx, GenSecRolRole role) throws Exception {
        // Picks the row by the bean's role id, so that id must be set.
        return INSTANCE.updateBean(ctx, role, "rol_role_id = ?", role.getRoleId());
    }

    public static int delete(AustinContext ctx, int roleId, int companyId) throws Exception {
        // Role and company must both match, so a role id given with the wrong company deletes
        // nothing.
        return INSTANCE.delete(ctx, "rol_role_id = ? and rol_company_id = ?", roleId, companyId);
    }
}
