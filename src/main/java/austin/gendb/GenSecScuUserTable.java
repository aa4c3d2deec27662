package austin.gendb;

import austin.context.AustinContext;

public class GenSecScuUserTable extends GenTable {

    private static final GenSecScuUserTable INSTANCE = new GenSecScuUserTable();

    /** The company id of a row that names none. */
    public static final int COMPANY_ID_DEFAULT_VALUE = austin.util.Checks.DEFAULT_ID;

    private GenSecScuUserTable() {
        super("tsec_scu_user", GenSecScuUser.class);
    }

    public static GenSecScuUserTable inst() {
        return INSTANCE;
    }

    public static GenSecScuUser getById(AustinContext ctx, int userId) throws Exception {
        return (GenSecScuUser) INSTANCE.selectOne(ctx, "scu_user_id = ?", userId);
    }

    /**
     * The username is matched within one company only. If several rows match, the first one
     * returned is used.
     */
    public static GenSecScuUser getByUsername(AustinContext ctx, int companyId, String username) throws Exception {
        return (GenSecScuUser) INSTANCE.selectOne(ctx, "scu_company_id = ? and scu_username = ?", companyId, username);
    }

    /** The users of a company, ordered by username. */
    public static GenSecScuUser[] getByCompanyOrderedUsername(AustinContext ctx, int companyId) throws Exception {
        return (GenSecScuUser[]) INSTANCE.select(ctx, "scu_company_id = ? order by scu_username", companyId);
    }

    /**
     * Writes only scu_logged_in. Returns the rows changed, which is 0 when no user has that id.
     */
    public static int setLoggedIn(AustinContext ctx, int userId, int loggedIn) throws Exception {
        return new austin.db.Query(ctx, "update tsec_scu_user set scu_logged_in = ? where scu_user_id = ?",
            new Object[] {loggedIn, userId}).executeUpdate();
    }

    /** Sets the activity log flag of every user (that of the bean). */
    public static int setActivityLoggingForAll(AustinContext ctx, GenSecScuUser user) throws Exception {
        // There is no where clause, so every row of every company is changed. Only the bean's log
        // flag is read.
        return new austin.db.Query(ctx, "update tsec_scu_user set scu_log_flag = ?", new Object[] {user.getLogFlag()})
            .executeUpdate();
    }

    /** Sets the activity log flag of the users of the bean's company. */
    public static int setActivityLoggingForCompany(AustinContext ctx, GenSecScuUser user) throws Exception {
        // Reads only the company id and log flag from the bean; its other fields are ignored.
        return new austin.db.Query(ctx, "update tsec_scu_user set scu_log_flag = ? where scu_company_id = ?",
            new Object[] {user.getLogFlag(), user.getCompanyId()}).executeUpdate();
    }

    /** Sets the activity log flag of the bean's user; returns the rows changed. */
    public static int setActivityLogging(AustinContext ctx, GenSecScuUser user) throws Exception {
        return new austin.db.Query(ctx, "update tsec_scu_user set scu_log_flag = ? where scu_user_id = ?",
            new Object[] {user.getLogFlag(), user.getUserId()}).executeUpdate();
    }

    /** Sets the address the notifications of the bean's user go to; returns the rows changed. */
    public static int updNotifyEmail(AustinContext ctx, GenSecScuUser user) throws Exception {
        return new austin.db.Query(ctx, "update tsec_scu_user set scu_notify_email = ? where scu_user_id = ?",
            new Object[] {user.getNotifyEmail(), user.getUserId()}).executeUpdate();
    }

    /** The users of a company, by username. */
    public static GenSecScuUser[] getByCompany(AustinContext ctx, int companyId) throws Exception {
        // Same query and order as getByCompanyOrderedUsername.
        return (GenSecScuUser[]) INSTANCE.select(ctx, "scu_company_id = ? order by scu_username", companyId);
    }

    /** The users of a company given a role, by username. */
    public static GenSecScuUser[] getByRole(AustinContext ctx, int roleId, int companyId) throws Exception {
        // A user counts only if some role map row gives it the role and its own company matches.
        // The role map rows are not filtered by company.
        return (GenSecScuUser[]) INSTANCE.select(ctx, "scu_user_id in (select urm_user_id from tsec_urm_user_role_map "
            + "where urm_role_id = ?) and scu_company_id = ? order by scu_username", roleId, companyId);
    }

    /**
     * The bean's userId is written as given; nothing here assigns one.
     */
    public static int insert(AustinContext ctx, GenSecScuUser user) throws Exception {
        return INSTANCE.insertBean(ctx, user);
    }

    public static int update(AustinContext ctx, GenSecScuUser user) throws Exception {
        // Writes every column from the bean, including password and scu_logged_in. A bean read
        // before a setLoggedIn call therefore puts the older value back.
        return INSTANCE.updateBean(ctx, user, "scu_user_id = ?", user.getUserId());
    }

    public static int delete(AustinContext ctx, int userId) throws Exception {
        // Removes only the tsec_scu_user row. The user's rows in tsec_urm_user_role_map are left
        // to GenSecUrmUserRoleMapTable.deleteByUser.
        return INSTANCE.delete(ctx, "scu_user_id = ?", userId);
    }
}
