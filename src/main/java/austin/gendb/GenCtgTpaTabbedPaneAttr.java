package austin.gendb;

/** An attribute collection shown on a tab of a view: a row of tctg_tpa_tabbed_pane_attr. */
public class GenCtgTpaTabbedPaneAttr {

    /**
     * The company is matched together with the tab by getByTabId.
     */
    private int companyId;
    private int tabId;
    private int attrGroupId;
    private int seq;

    public GenCtgTpaTabbedPaneAttr() {
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getTabId() { return tabId; }
    public void setTabId(int tabId) { this.tabId = tabId; }
    public int getAttrGroupId() { return attrGroupId; }
    public void setAttrGroupId(int attrGroupId) { this.attrGroupId = attrGroupId; }
    /**
     * The seq value orders a tab's collections, since getByTabId sorts on tpa_seq; it can be set
     * but is not read through this class.
     */
    public void setSeq(int seq) { this.seq = seq; }
}
