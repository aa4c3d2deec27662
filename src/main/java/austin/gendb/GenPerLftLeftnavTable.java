package austin.gendb;

import austin.context.AustinContext;

/** The saved windows of the users' left panes: rows of tper_lft_leftnav (read with QueryExec.getLeftNavWindowsQ). */
public class GenPerLftLeftnavTable extends GenTable {

    private static final GenPerLftLeftnavTable INSTANCE = new GenPerLftLeftnavTable();

    private GenPerLftLeftnavTable() {
        super("tper_lft_leftnav", GenPerLftLeftnav.class);
    }

    public static GenPerLftLeftnavTable inst() {
        return INSTANCE;
    }

    /**
     * Stores a user's windows anew, in the order given (each linked to its neighbours, the first
     * and last to -1): their modules, whether each is open ("Y"), and their modules' states; a
     * window of no module (the pane keeps one in place of a module the user may not see) keeps
     * what was stored under its old id. Returns the windows' new ids, increasing in that order as
     * getLeftNavWindowsQ reads them.
     */
    public static int[] save(AustinContext ctx, int companyId, int userId, String[] oldIds, String[] monikers,
            String[] maximized, String[] states) throws Exception {
        String where = "lft_company_id = ? and lft_user_id = ?";
        java.util.Map<Integer, GenPerLftLeftnav> old = new java.util.HashMap<Integer, GenPerLftLeftnav>();
        // Take a snapshot of the old rows before the delete, because windows of no module copy
        // their stored values from them.
        for (GenPerLftLeftnav w : (GenPerLftLeftnav[]) INSTANCE.select(ctx, where, companyId, userId)) {
            old.put(w.getWindowId(), w);
        }
        // Every one of the user's rows is deleted, so windows not passed in again are lost.
        INSTANCE.delete(ctx, where, companyId, userId);
        // oldIds, maximized and states are read at the same index as monikers, so they must be at
        // least as long.
        int[] ids = new int[monikers.length];
        // Every id is drawn before the first insert, so each row can already name its next
        // neighbour.
        for (int i = 0; i < ids.length; i++) ids[i] = nextId(ctx);
        for (int i = 0; i < ids.length; i++) {
            // oldIds[i] is parsed only for a window of no module and must then be a number. An old
            // id with no stored row falls back to the given values.
            GenPerLftLeftnav w = monikers[i].length() == 0 ? old.get(Integer.valueOf(oldIds[i])) : null;
            if (w == null) w = new GenPerLftLeftnav(companyId, userId, -1, monikers[i], maximized[i], -1, -1, states[i]);
            // Only the id and the links are new; moniker, open flag and state come from w, whether
            // old or given.
            INSTANCE.insertBean(ctx, new GenPerLftLeftnav(companyId, userId, ids[i], w.getModuleMoniker(), w.getWindowMaximized(),
                i > 0 ? ids[i - 1] : -1, i + 1 < ids.length ? ids[i + 1] : -1, w.getModuleState()));
        }
        return ids;
    }
}
