/*
 * Reads and writes user-role pairings in tsec_urm_user_role_map through one shared GenTable
 * instance.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenSecUrmUserRoleMapTable extends GenTable {

    private static final GenSecUrmUserRoleMapTable INSTANCE = new GenSecUrmUserRoleMapTable();

    private GenSecUrmUserRoleMapTable() {
        super("tsec_urm_user_role_map", GenSecUrmUserRoleMap.class);
    }

    public static GenSecUrmUserRoleMapTable inst() {
        return INSTANCE;
    }

    /** The users given a role. */
    public static GenSecUrmUserRoleMap[] getByRole(AustinContext ctx, int roleId) throws Exception {
        // Not filtered by company, unlike the role query of GenSecScuUserTable.
        return (GenSecUrmUserRoleMap[]) INSTANCE.select(ctx, "urm_role_id = ?", roleId);
    }

    public static int insert(AustinContext ctx, GenSecUrmUserRoleMap map) throws Exception {
        return INSTANCE.insertBean(ctx, map);
    }

    /**
     * Removes one pairing, while deleteByUser below removes every role of the user.
     */
    public static int delete(AustinContext ctx, int userId, int roleId) throws Exception {
        return INSTANCE.delete(ctx, "urm_user_id = ? and urm_role_id = ?", userId, roleId);
    }

    public static int deleteByUser(AustinContext ctx, int userId) throws Exception {
        return INSTANCE.delete(ctx, "urm_user_id = ?", userId);
    }
}
