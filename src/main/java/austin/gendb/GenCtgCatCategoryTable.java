/*
 * Gives static access to the tctg_cat_category table through one shared GenCtgCtrPartTable
 * instance bound to GenCtgCatCategory.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenCtgCatCategoryTable extends GenCtgCtrPartTable {

    private static final GenCtgCatCategoryTable INSTANCE = new GenCtgCatCategoryTable();

    private GenCtgCatCategoryTable() {
        super("tctg_cat_category", GenCtgCatCategory.class);
    }

    public static GenCtgCatCategoryTable inst() {
        return INSTANCE;
    }

    /** The categories of a hierarchy valid at a version. */
    public static GenCtgCatCategory[] getByTree(AustinContext ctx, int treeId, int version) throws Exception {
        // Sorted by cat_id, so the result comes in category id order.
        return (GenCtgCatCategory[]) INSTANCE.byTree(ctx, treeId, version, "cat_id");
    }
}
