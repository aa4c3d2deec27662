package austin.gendb;

import austin.context.AustinContext;

/**
 * The node attributes: rows of tctg_noa_node_attribute, read by spec through bySpec of
 * GenCtgSpecPartTable.
 */
public class GenCtgNoaNodeAttributeTable extends GenCtgSpecPartTable {

    private static final GenCtgNoaNodeAttributeTable INSTANCE = new GenCtgNoaNodeAttributeTable();

    private GenCtgNoaNodeAttributeTable() {
        super("tctg_noa_node_attribute", GenCtgNoaNodeAttribute.class);
    }

    public static GenCtgNoaNodeAttributeTable inst() {
        return INSTANCE;
    }

    /** The rows of a spec valid at a version (CURRENT for the current ones). */
    public static GenCtgNoaNodeAttribute[] getBySpec(AustinContext ctx, int specId, int version) throws Exception {
        // The sort keeps each node's values together, grouped by name and ordered by seq.
        return (GenCtgNoaNodeAttribute[]) INSTANCE.bySpec(ctx, specId, version, "noa_node_id, noa_name, noa_seq");
    }
}
