package austin.gendb;

import austin.context.AustinContext;

public class GenSecRolRoleTable extends GenTable {

    private static final GenSecRolRoleTable INSTANCE = new GenSecRolRoleTable();

    private GenSecRolRoleTable() {
        super("tsec_rol_role", GenSecRolRole.class);
    }

    public static GenSecRolRoleTable inst() {
        return INSTANCE;
    }

    /** The roles given to a user in a company. */
    public static GenSecRolRole[] getByUser(AustinContext ctx, int userId, int companyId) throws Exception {
        return (GenSecRolRole[]) INSTANCE.select(ctx,
            "rol_role_id in (select urm_role_id from tsec_urm_user_role_map where urm_user_id = ?) and rol_company_id = ?",
            userId, companyId);
    }

    /** The roles of a company, by name. */
    public static GenSecRolRole[] getByCompany(AustinContext ctx, int companyId) throws Exception {
        return (GenSecRolRole[]) INSTANCE.select(ctx, "rol_company_id = ? order by rol_role_name", companyId);
    }
}
