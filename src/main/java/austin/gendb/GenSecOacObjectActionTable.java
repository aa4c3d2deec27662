/*
 * Reads object actions from tsec_oac_object_action through one shared instance, turning a role's
 * grants in an object group into action rows.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenSecOacObjectActionTable extends GenTable {

    private static final GenSecOacObjectActionTable INSTANCE = new GenSecOacObjectActionTable();

    private GenSecOacObjectActionTable() {
        super("tsec_oac_object_action", GenSecOacObjectAction.class);
    }

    public static GenSecOacObjectActionTable inst() {
        return INSTANCE;
    }

    /** The actions a role is granted in an object group, by id. */
    public static GenSecOacObjectAction[] getByRoleAndObg(AustinContext ctx, int roleId, int obgId) throws Exception {
        // The in subquery reads action ids from tsec_cma_cap_role_object_map, so an action granted
        // twice still comes back once, and an action with no grant row is left out.
        return (GenSecOacObjectAction[]) INSTANCE.select(ctx, "oac_id in (select cma_oac_id from tsec_cma_cap_role_object_map "
            + "where cma_role_id = ? and cma_obg_id = ?) order by oac_id", roleId, obgId);
    }
}
