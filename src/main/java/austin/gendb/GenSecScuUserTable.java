package austin.gendb;

import austin.context.AustinContext;

public class GenSecScuUserTable extends GenTable {

    private static final GenSecScuUserTable INSTANCE = new GenSecScuUserTable();

    private GenSecScuUserTable() {
        super("tsec_scu_user", GenSecScuUser.class);
    }

    public static GenSecScuUserTable inst() {
        return INSTANCE;
    }

    public static GenSecScuUser getById(AustinContext ctx, int userId) throws Exception {
        return (GenSecScuUser) INSTANCE.selectOne(ctx, "scu_user_id = ?", userId);
    }

    public static GenSecScuUser getByUsername(AustinContext ctx, int companyId, String username) throws Exception {
        return (GenSecScuUser) INSTANCE.selectOne(ctx, "scu_company_id = ? and scu_username = ?", companyId, username);
    }

    /** The users of a company, ordered by username. */
    public static GenSecScuUser[] getByCompanyOrderedUsername(AustinContext ctx, int companyId) throws Exception {
        return (GenSecScuUser[]) INSTANCE.select(ctx, "scu_company_id = ? order by scu_username", companyId);
    }

    public static int setLoggedIn(AustinContext ctx, int userId, int loggedIn) throws Exception {
        return new austin.db.Query(ctx, "update tsec_scu_user set scu_logged_in = ? where scu_user_id = ?",
            new Object[] {loggedIn, userId}).executeUpdate();
    }
}
