package austin.gendb;

import austin.context.AustinContext;

/** The categories of the items, in versions: rows of tctg_icm_item_category_map. */
public class GenCtgIcmItemCategoryMapTable extends GenTable {

    /**
     * The categories of the items, in versions: rows of tctg_icm_item_category_map.
     */
    private static final GenCtgIcmItemCategoryMapTable INSTANCE = new GenCtgIcmItemCategoryMapTable();

    private GenCtgIcmItemCategoryMapTable() {
        super("tctg_icm_item_category_map", GenCtgIcmItemCategoryMap.class);
    }

    /** The categories of an item valid at a version of its catalog. */
    public static GenCtgIcmItemCategoryMap[] getByItem(AustinContext ctx, int catalogId, int itemId, int versionId) throws Exception {
        // A row counts when versionId lies between its two versions, both included. Sorting by
        // hierarchy, then category, groups an item's categories hierarchy by hierarchy.
        return (GenCtgIcmItemCategoryMap[]) INSTANCE.select(ctx, "icm_catalog_id = ? and icm_item_id = ? and icm_version_id <= ?"
            + " and icm_next_version_id >= ? order by icm_category_tree_id, icm_category_id", catalogId, itemId, versionId, versionId);
    }

    public static int insert(AustinContext ctx, GenCtgIcmItemCategoryMap row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }
}
