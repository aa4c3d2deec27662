/*
 * Static access to tper_prf_preferences through the shared INSTANCE: it reads a home page's
 * modules in display order and changes the minimized flag of one module.
 */
package austin.gendb;

import austin.context.AustinContext;
import austin.db.Query;

public class GenPerPrfPreferencesTable extends GenTable {

    public static final int INSTANCE_ID_DEFAULT_VALUE = -1;

    private static final GenPerPrfPreferencesTable INSTANCE = new GenPerPrfPreferencesTable();

    private GenPerPrfPreferencesTable() {
        super("tper_prf_preferences", GenPerPrfPreferences.class);
    }

    public static GenPerPrfPreferencesTable inst() {
        return INSTANCE;
    }

    /** The modules of a home page, in their order. */
    public static GenPerPrfPreferences[] getByPage(AustinContext ctx, int pageId) throws Exception {
        // prf_instance_id after prf_sequence fixes the order of modules that share a sequence
        // number: two modules both at sequence 2 come out by instance id.
        return (GenPerPrfPreferences[]) INSTANCE.select(ctx, "prf_page_id = ? order by prf_sequence, prf_instance_id", pageId);
    }

    /** Minimizes (1) or restores (0) a module of one of the user's own pages. */
    public static int updateMinimized(AustinContext ctx, int userId, int instanceId, int minimized) throws Exception {
        // The subquery limits the change to pages that tper_hpg_home_page lists under userId, so
        // an instance id on another user's page matches no row; the bind values follow the
        // placeholders: minimized, then instanceId, then userId.
        return new Query(ctx, "update tper_prf_preferences set prf_minimized = ? where prf_instance_id = ? and prf_page_id in "
            + "(select hpg_page_id from tper_hpg_home_page where hpg_user_id = ?)",
            new Object[] {minimized, instanceId, userId}).executeUpdate();
    }
}
