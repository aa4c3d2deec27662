package austin.gendb;

import austin.context.AustinContext;

/**
 * Table access for tsec_cva_ctg_view_attr_group.
 */
public class GenSecCvaCtgViewAttrGroupTable extends GenTable {

    private static final GenSecCvaCtgViewAttrGroupTable INSTANCE = new GenSecCvaCtgViewAttrGroupTable();

    private GenSecCvaCtgViewAttrGroupTable() {
        super("tsec_cva_ctg_view_attr_group", GenSecCvaCtgViewAttrGroup.class);
    }

    public static GenSecCvaCtgViewAttrGroupTable inst() {
        return INSTANCE;
    }

    public static int insert(AustinContext ctx, GenSecCvaCtgViewAttrGroup row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }

    /** The attribute collections of a kind of screen (CatalogViewEnum db name) of a view, in order. */
    public static GenSecCvaCtgViewAttrGroup[] getByViewType(AustinContext ctx, int viewId, String viewType) throws Exception {
        // Ordered by cva_seq, so a screen gets the collections in their stored order.
        return (GenSecCvaCtgViewAttrGroup[]) INSTANCE.select(ctx, "cva_view_id = ? and cva_view_type = ? order by cva_seq", viewId, viewType);
    }

    /** Deletes the attribute collections of a kind of screen of a view (null: of all). */
    public static int deleteByViewType(AustinContext ctx, int viewId, String viewType) throws Exception {
        // A null viewType drops the screen-kind filter and deletes every row of the view; with a
        // non-null one, the view's other screen kinds stay.
        return viewType == null ? INSTANCE.delete(ctx, "cva_view_id = ?", viewId)
            : INSTANCE.delete(ctx, "cva_view_id = ? and cva_view_type = ?", viewId, viewType);
    }
}
