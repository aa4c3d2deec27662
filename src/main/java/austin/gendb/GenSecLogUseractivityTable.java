/*
 * Records and reads the pages users opened, in tsec_log_useractivity, through one shared instance.
 * Rows are added one at a time, listed per user, and cleared per user.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenSecLogUseractivityTable extends GenTable {

    private static final GenSecLogUseractivityTable INSTANCE = new GenSecLogUseractivityTable();

    private GenSecLogUseractivityTable() {
        super("tsec_log_useractivity", GenSecLogUseractivity.class);
    }

    public static GenSecLogUseractivityTable inst() {
        return INSTANCE;
    }

    public static int insert(AustinContext ctx, GenSecLogUseractivity activity) throws Exception {
        return INSTANCE.insertBean(ctx, activity);
    }

    /** The pages a user visited, the latest first. */
    public static GenSecLogUseractivity[] getByUser(AustinContext ctx, int userId) throws Exception {
        // Filters on user id alone, across companies; desc on log_date puts the newest visit
        // first.
        return (GenSecLogUseractivity[]) INSTANCE.select(ctx, "log_user_id = ? order by log_date desc", userId);
    }

    public static int delByUser(AustinContext ctx, int userId) throws Exception {
        // Clears the user's whole history in every company at once.
        return INSTANCE.delete(ctx, "log_user_id = ?", userId);
    }
}
