package austin.gendb;

import austin.context.AustinContext;

public class GenCtgCcmCategoryCategoryMapTable extends GenTable {

    private static final GenCtgCcmCategoryCategoryMapTable INSTANCE = new GenCtgCcmCategoryCategoryMapTable();

    private GenCtgCcmCategoryCategoryMapTable() {
        super("tctg_ccm_category_category_map", GenCtgCcmCategoryCategoryMap.class);
    }

    public static GenCtgCcmCategoryCategoryMapTable inst() {
        return INSTANCE;
    }

    /** The current links of the map from one hierarchy to another. */
    public static GenCtgCcmCategoryCategoryMap[] getByTrees(AustinContext ctx, int srcCtrId, int dstCtrId) throws Exception {
        // Returns only the links that are still current. Ordering by source and then destination
        // category keeps all destinations of one source category together.
        return (GenCtgCcmCategoryCategoryMap[]) INSTANCE.select(ctx, "ccm_src_ctr_id = ? and ccm_dst_ctr_id = ? and ccm_next_version_id = ? "
            + "order by ccm_src_cat_id, ccm_dst_cat_id", srcCtrId, dstCtrId, GenCtgCtrPartTable.CURRENT);
    }

    /** Ends the current links of a source category to a hierarchy at a new version. */
    public static int endBySrcCategory(AustinContext ctx, int srcCatId, int dstCtrId, int version) throws Exception {
        // A link ended at version 6 gets next version 5, the last version it holds at. Ended links
        // stay as history until deleteByTrees removes them.
        return new austin.db.Query(ctx, "update tctg_ccm_category_category_map set ccm_next_version_id = ? where ccm_src_cat_id = ? "
            + "and ccm_dst_ctr_id = ? and ccm_next_version_id = ?", new Object[] {version - 1, srcCatId, dstCtrId, GenCtgCtrPartTable.CURRENT})
            .executeUpdate();
    }

    public static int insert(AustinContext ctx, GenCtgCcmCategoryCategoryMap ccm) throws Exception {
        return INSTANCE.insertBean(ctx, ccm);
    }

    /** Removes the map from one hierarchy to another, with its history. */
    public static int deleteByTrees(AustinContext ctx, int srcCtrId, int dstCtrId) throws Exception {
        return INSTANCE.delete(ctx, "ccm_src_ctr_id = ? and ccm_dst_ctr_id = ?", srcCtrId, dstCtrId);
    }

    /** Removes every map from or to a hierarchy. */
    public static int deleteByTree(AustinContext ctx, int ctrId) throws Exception {
        // The "or" matches maps in either direction. A map from a hierarchy to itself matches both
        // conditions and is deleted once.
        return INSTANCE.delete(ctx, "ccm_src_ctr_id = ? or ccm_dst_ctr_id = ?", ctrId, ctrId);
    }
}
