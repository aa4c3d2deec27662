/*
 * Links roles to the scripts they may run in tsec_rsm_role_to_script_map through one shared
 * instance. Links are listed and removed per role, inserted one at a time, or removed for a script
 * across all roles of a company.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenSecRsmRoleToScriptMapTable extends GenTable {

    private static final GenSecRsmRoleToScriptMapTable INSTANCE = new GenSecRsmRoleToScriptMapTable();

    private GenSecRsmRoleToScriptMapTable() {
        super("tsec_rsm_role_to_script_map", GenSecRsmRoleToScriptMap.class);
    }

    public static GenSecRsmRoleToScriptMapTable inst() {
        return INSTANCE;
    }

    public static GenSecRsmRoleToScriptMap[] getByRoleId(AustinContext ctx, int companyId, int roleId) throws Exception {
        // There is no order by, so the scripts come back in the database's order.
        return (GenSecRsmRoleToScriptMap[]) INSTANCE.select(ctx, "rsm_company_id = ? and rsm_role_id = ?", companyId, roleId);
    }

    public static int insert(AustinContext ctx, GenSecRsmRoleToScriptMap map) throws Exception {
        return INSTANCE.insertBean(ctx, map);
    }

    public static int delByRoleId(AustinContext ctx, int companyId, int roleId) throws Exception {
        // Removes every script link of the role in that company.
        return INSTANCE.delete(ctx, "rsm_company_id = ? and rsm_role_id = ?", companyId, roleId);
    }

    public static int delByScriptName(AustinContext ctx, int companyId, String scriptName) throws Exception {
        // Matches the name exactly, clearing the script from every role of the company.
        return INSTANCE.delete(ctx, "rsm_company_id = ? and rsm_script_name = ?", companyId, scriptName);
    }
}
