/*
 * Adds rows linking an attribute collection to a tab, and reads back a tab's rows, through one
 * shared instance of this GenTable subclass.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenCtgTpaTabbedPaneAttrTable extends GenTable {

    private static final GenCtgTpaTabbedPaneAttrTable INSTANCE = new GenCtgTpaTabbedPaneAttrTable();

    private GenCtgTpaTabbedPaneAttrTable() {
        super("tctg_tpa_tabbed_pane_attr", GenCtgTpaTabbedPaneAttr.class);
    }

    public static GenCtgTpaTabbedPaneAttrTable inst() {
        return INSTANCE;
    }

    public static int insert(AustinContext ctx, GenCtgTpaTabbedPaneAttr row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }

    /** The attribute collections of a tab, in order. */
    public static GenCtgTpaTabbedPaneAttr[] getByTabId(AustinContext ctx, int companyId, int tabId) throws Exception {
        // Orders by tpa_seq, so the sequence set through setSeq before insert is the order in
        // which the rows come back.
        return (GenCtgTpaTabbedPaneAttr[]) INSTANCE.select(ctx, "tpa_company_id = ? and tpa_tab_id = ? order by tpa_seq", companyId, tabId);
    }
}
