/*
 * Looks up stored profiles in tpfm_ppr_profile by their id through one shared table instance.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenPfmPprProfileTable extends GenTable {

    public static final int PROFILE_ID_DEFAULT_VALUE = -1;

    private static final GenPfmPprProfileTable INSTANCE = new GenPfmPprProfileTable();

    private GenPfmPprProfileTable() {
        super("tpfm_ppr_profile", GenPfmPprProfile.class);
    }

    public static GenPfmPprProfileTable inst() {
        return INSTANCE;
    }

    public static GenPfmPprProfile getById(AustinContext ctx, int profileId) throws Exception {
        // The where clause holds the profile id alone with no company, so the row with that id is
        // returned whatever company it belongs to.
        return (GenPfmPprProfile) INSTANCE.selectOne(ctx, "ppr_profile_id = ?", profileId);
    }
}
