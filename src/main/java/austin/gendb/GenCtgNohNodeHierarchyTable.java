package austin.gendb;

import austin.context.AustinContext;

/**
 * Parent/child links of the nodes: rows of tctg_noh_node_hierarchy, read by spec through bySpec.
 */
public class GenCtgNohNodeHierarchyTable extends GenCtgSpecPartTable {

    private static final GenCtgNohNodeHierarchyTable INSTANCE = new GenCtgNohNodeHierarchyTable();

    private GenCtgNohNodeHierarchyTable() {
        super("tctg_noh_node_hierarchy", GenCtgNohNodeHierarchy.class);
    }

    public static GenCtgNohNodeHierarchyTable inst() {
        return INSTANCE;
    }

    /** The rows of a spec valid at a version (CURRENT for the current ones). */
    public static GenCtgNohNodeHierarchy[] getBySpec(AustinContext ctx, int specId, int version) throws Exception {
        // Sorting by parent, then order, lists each parent's children together in their places.
        return (GenCtgNohNodeHierarchy[]) INSTANCE.bySpec(ctx, specId, version, "noh_parent_node_id, noh_order");
    }
}
