package austin.gendb;

import austin.context.AustinContext;

/**
 * The tabs of the entry screens: rows of tctg_etp_entry_tabbed_pane.
 */
public class GenCtgEtpEntryTabbedPaneTable extends GenTable {

    private static final GenCtgEtpEntryTabbedPaneTable INSTANCE = new GenCtgEtpEntryTabbedPaneTable();

    private GenCtgEtpEntryTabbedPaneTable() {
        super("tctg_etp_entry_tabbed_pane", GenCtgEtpEntryTabbedPane.class);
    }

    public static GenCtgEtpEntryTabbedPaneTable inst() {
        return INSTANCE;
    }

    public static int insert(AustinContext ctx, GenCtgEtpEntryTabbedPane row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }

    /** The tabs of a kind of screen (CatalogViewEnum number) of a view of a container, in order. */
    public static GenCtgEtpEntryTabbedPane[] getByViewIdContainerTypeId(AustinContext ctx, int companyId, int viewId, int subViewId,
            String containerType, int containerId) throws Exception {
        return (GenCtgEtpEntryTabbedPane[]) INSTANCE.select(ctx, "etp_company_id = ? and etp_view_id = ? and etp_sub_view_id = ? "
            + "and etp_container_type = ? and etp_container_id = ? order by etp_tab_order", companyId, viewId, subViewId, containerType, containerId);
    }

    /** Deletes the tabs of a view (of one kind of screen; -1: of all) with their attribute collections. */
    public static int deleteByView(AustinContext ctx, int viewId, int subViewId) throws Exception {
        // subViewId is bound twice: subViewId 3 keeps only sub view 3, while -1 matches every sub
        // view. The cast gives the bare parameter a type so it can be compared with -1.
        String where = "etp_view_id = ? and (etp_sub_view_id = ? or cast(? as int) = -1)";
        // Attributes go first: the subquery finds them through the tab rows, which the next delete
        // removes.
        new austin.db.Query(ctx, "delete from tctg_tpa_tabbed_pane_attr where tpa_tab_id in (select etp_tab_id from tctg_etp_entry_tabbed_pane "
            + "where " + where + ")", new Object[] {viewId, subViewId, subViewId}).executeUpdate();
        // Only the count of this second delete, the tabs, is returned.
        return INSTANCE.delete(ctx, where, viewId, subViewId, subViewId);
    }
}
