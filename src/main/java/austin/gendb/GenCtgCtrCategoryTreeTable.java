/*
 * Gives static access, through one shared instance, to the hierarchy rows of
 * tctg_ctr_category_tree: lookup by id or by name within a company, plus insert, update and delete
 * keyed on ctr_id.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenCtgCtrCategoryTreeTable extends GenTable {

    private static final GenCtgCtrCategoryTreeTable INSTANCE = new GenCtgCtrCategoryTreeTable();

    private GenCtgCtrCategoryTreeTable() {
        super("tctg_ctr_category_tree", GenCtgCtrCategoryTree.class);
    }

    /** The id standing for no hierarchy. */
    public static final int ID_DEFAULT_VALUE = austin.util.Checks.CATEGORY_TREE_ID_DEFAULT_VALUE;

    public static GenCtgCtrCategoryTreeTable inst() {
        return INSTANCE;
    }

    public static GenCtgCtrCategoryTree getById(AustinContext ctx, int id) throws Exception {
        return (GenCtgCtrCategoryTree) INSTANCE.selectOne(ctx, "ctr_id = ?", id);
    }

    /** The hierarchy of that name of a company, or null. */
    public static GenCtgCtrCategoryTree getByName(AustinContext ctx, String name, int companyId) throws Exception {
        // Takes the name before the company id, the reverse of most lookups here, and binds them
        // to the placeholders in that order.
        return (GenCtgCtrCategoryTree) INSTANCE.selectOne(ctx, "ctr_name = ? and ctr_company_id = ?", name, companyId);
    }

    public static int insert(AustinContext ctx, GenCtgCtrCategoryTree ctr) throws Exception {
        return INSTANCE.insertBean(ctx, ctr);
    }

    public static int update(AustinContext ctx, GenCtgCtrCategoryTree ctr) throws Exception {
        // Writes the whole bean where ctr_id equals its id, so the id must be set.
        return INSTANCE.updateBean(ctx, ctr, "ctr_id = ?", ctr.getId());
    }

    public static int delete(AustinContext ctx, int id) throws Exception {
        // Removes only the hierarchy row; its versioned parts are removed table by table through
        // GenCtgCtrPartTable.deleteByTree, and its category maps through
        // GenCtgCcmCategoryCategoryMapTable.deleteByTree.
        return INSTANCE.delete(ctx, "ctr_id = ?", id);
    }
}
