/*
 * Reads, adds and removes rows of tsec_cdu_default_view_user through one shared instance created
 * at class initialisation. Static helpers pass a where clause and bind values to inherited
 * GenTable methods, with the values given in the order of the ? marks.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenSecCduDefaultViewUserTable extends GenTable {

    private static final GenSecCduDefaultViewUserTable INSTANCE = new GenSecCduDefaultViewUserTable();

    private GenSecCduDefaultViewUserTable() {
        super("tsec_cdu_default_view_user", GenSecCduDefaultViewUser.class);
    }

    public static GenSecCduDefaultViewUserTable inst() {
        return INSTANCE;
    }

    /** The default views of a user. */
    public static GenSecCduDefaultViewUser[] getByUser(AustinContext ctx, int companyId, int userId) throws Exception {
        // There is no order by, so the default views come back in whatever order the database
        // returns them.
        return (GenSecCduDefaultViewUser[]) INSTANCE.select(ctx, "cdu_company_id = ? and cdu_user_id = ?", companyId, userId);
    }

    public static int insert(AustinContext ctx, GenSecCduDefaultViewUser cdu) throws Exception {
        return INSTANCE.insertBean(ctx, cdu);
    }

    /** Drops a user's default view of a container. */
    public static int delete(AustinContext ctx, int companyId, int userId, String objectType, int objectId) throws Exception {
        // All four keys must match, so only that user's choice for this one container goes and the
        // defaults for other containers stay.
        return INSTANCE.delete(ctx, "cdu_company_id = ? and cdu_user_id = ? and cdu_object_type = ? and cdu_object_id = ?",
            companyId, userId, objectType, objectId);
    }
}
