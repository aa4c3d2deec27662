/*
 * Holds one tab of tctg_etp_entry_tabbed_pane as a bean, which GenCtgEtpEntryTabbedPaneTable
 * inserts and reads back by company, view, sub-view and container.
 */
package austin.gendb;

/** A tab of the entry screen of a view of a container: a row of tctg_etp_entry_tabbed_pane. */
public class GenCtgEtpEntryTabbedPane {

    private int companyId;
    private int tabId;
    private String tabName;
    private int viewId;
    /**
     * The kind of screen the tab belongs to; it can be set but has no getter here, and
     * deleteByView takes -1 for it to mean every kind.
     */
    private int subViewId;
    private String containerType;
    private int containerId;
    /**
     * Place of the tab: getByViewIdContainerTypeId returns tabs sorted by it, and it too has only
     * a setter.
     */
    private int tabOrder;

    public GenCtgEtpEntryTabbedPane() {
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getTabId() { return tabId; }
    public void setTabId(int tabId) { this.tabId = tabId; }
    public String getTabName() { return tabName; }
    public void setTabName(String tabName) { this.tabName = tabName; }
    public int getViewId() { return viewId; }
    public void setViewId(int viewId) { this.viewId = viewId; }
    public void setSubViewId(int subViewId) { this.subViewId = subViewId; }
    public String getContainerType() { return containerType; }
    public void setContainerType(String containerType) { this.containerType = containerType; }
    public int getContainerId() { return containerId; }
    public void setContainerId(int containerId) { this.containerId = containerId; }
    public void setTabOrder(int tabOrder) { this.tabOrder = tabOrder; }
}
