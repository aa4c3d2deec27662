/*
 * Gives static access, through one shared instance, to the categories that each categorization
 * rule puts matching rows into, with one row per rule and category in
 * tctg_cmc_categmap_categories. Every query is scoped by company and rule (detail) id, and the
 * narrower variants also add a category id.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenCtgCmcCategmapCategoriesTable extends GenTable {

    private static final GenCtgCmcCategmapCategoriesTable INSTANCE = new GenCtgCmcCategmapCategoriesTable();

    private GenCtgCmcCategmapCategoriesTable() {
        super("tctg_cmc_categmap_categories", GenCtgCmcCategmapCategories.class);
    }

    public static GenCtgCmcCategmapCategoriesTable inst() {
        return INSTANCE;
    }

    /** The categories of a rule. */
    public static GenCtgCmcCategmapCategories[] getByDetailId(AustinContext ctx, int companyId, int detailId) throws Exception {
        // Sorted by category id, so a rule's categories come back in a stable order.
        return (GenCtgCmcCategmapCategories[]) INSTANCE.select(ctx, "cmc_company_id = ? and cmc_detail_id = ? order by cmc_category_id",
            companyId, detailId);
    }

    /** A category of a rule, or null when the rule does not have it. */
    public static GenCtgCmcCategmapCategories getByCategoryId(AustinContext ctx, int companyId, int detailId, int categoryId)
            throws Exception {
        // Matches on all three columns, so it checks for one pairing of a rule and a category
        // rather than listing the rule's categories.
        return (GenCtgCmcCategmapCategories) INSTANCE.selectOne(ctx, "cmc_company_id = ? and cmc_detail_id = ? and cmc_category_id = ?",
            companyId, detailId, categoryId);
    }

    public static int insert(AustinContext ctx, GenCtgCmcCategmapCategories cmc) throws Exception {
        return INSTANCE.insertBean(ctx, cmc);
    }

    public static int delByDetailId(AustinContext ctx, int companyId, int detailId) throws Exception {
        // Removes all categories of the rule at once, while delByCategoryId below removes just one
        // of them.
        return INSTANCE.delete(ctx, "cmc_company_id = ? and cmc_detail_id = ?", companyId, detailId);
    }

    public static int delByCategoryId(AustinContext ctx, int companyId, int detailId, int categoryId) throws Exception {
        return INSTANCE.delete(ctx, "cmc_company_id = ? and cmc_detail_id = ? and cmc_category_id = ?", companyId, detailId, categoryId);
    }
}
