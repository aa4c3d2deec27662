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
        // One row per node and range, sorted by node id.
        return (GenCtgNodNode[]) INSTANCE.bySpec(ctx, specId, version, "nod_id");
    }

    /** The node with the id of a spec of a company (or of the system) valid at a version, or null. */
    public static GenCtgNodNode getByIdVersion(AustinContext ctx, int companyId, int id, int version, int nextVersion) throws Exception {
        // The two ends are bound apart: equal numbers read the row valid at that version, and a
        // larger nextVersion asks the row to last through it. Company -2 also lets the system's
        // specs through.
        return (GenCtgNodNode) INSTANCE.selectOne(ctx, "nod_id = ? and nod_version_id <= ? and nod_next_version_id >= ?"
            + " and nod_spec_id in (select spc_id from spc where spc_company_id in (?, -2))", id, version, nextVersion, companyId);
    }
}
