package austin.gendb;

import austin.context.AustinContext;

public class GenCtgNodNodeTable extends GenCtgSpecPartTable {

    private static final GenCtgNodNodeTable INSTANCE = new GenCtgNodNodeTable();

    private GenCtgNodNodeTable() {
        super("tctg_nod_node", GenCtgNodNode.class);
    }

    public static GenCtgNodNodeTable inst() {
        return INSTANCE;
    }

    /** The rows of a spec valid at a version (CURRENT for the current ones). */
    public static GenCtgNodNode[] getBySpec(AustinContext ctx, int specId, int version) throws Exception {
        return (GenCtgNodNode[]) INSTANCE.bySpec(ctx, specId, version, "nod_id");
    }
}
