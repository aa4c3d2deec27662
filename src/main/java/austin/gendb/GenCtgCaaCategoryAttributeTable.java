/*
 * Gives static access to the tctg_caa_category_attribute table through one shared instance built
 * on GenCtgCtrPartTable, whose byTree reads the rows of one hierarchy at one version.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenCtgCaaCategoryAttributeTable extends GenCtgCtrPartTable {

    private static final GenCtgCaaCategoryAttributeTable INSTANCE = new GenCtgCaaCategoryAttributeTable();

    private GenCtgCaaCategoryAttributeTable() {
        super("tctg_caa_category_attribute", GenCtgCaaCategoryAttribute.class);
    }

    public static GenCtgCaaCategoryAttributeTable inst() {
        return INSTANCE;
    }

    /** The category values of a hierarchy valid at a version. */
    public static GenCtgCaaCategoryAttribute[] getByTree(AustinContext ctx, int treeId, int version) throws Exception {
        // Ordered by category, then node, name and seq, so all the values of one category come out
        // together.
        return (GenCtgCaaCategoryAttribute[]) INSTANCE.byTree(ctx, treeId, version, "caa_category_id, caa_node_id, caa_name, caa_seq");
    }
}
