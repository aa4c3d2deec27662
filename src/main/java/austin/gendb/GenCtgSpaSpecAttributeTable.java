package austin.gendb;

import austin.context.AustinContext;

/**
 * The spec attributes, versioned through GenCtgSpecPartTable; the column prefix is spa.
 */
public class GenCtgSpaSpecAttributeTable extends GenCtgSpecPartTable {

    private static final GenCtgSpaSpecAttributeTable INSTANCE = new GenCtgSpaSpecAttributeTable();

    private GenCtgSpaSpecAttributeTable() {
        super("tctg_spa_spec_attribute", GenCtgSpaSpecAttribute.class);
    }

    public static GenCtgSpaSpecAttributeTable inst() {
        return INSTANCE;
    }

    /** The rows of a spec valid at a version (CURRENT for the current ones). */
    public static GenCtgSpaSpecAttribute[] getBySpec(AustinContext ctx, int specId, int version) throws Exception {
        // The rows are ordered by spa_name.
        return (GenCtgSpaSpecAttribute[]) INSTANCE.bySpec(ctx, specId, version, "spa_name");
    }
}
