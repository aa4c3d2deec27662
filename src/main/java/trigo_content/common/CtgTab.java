package trigo_content.common;

import austin.context.AustinContext;
import austin.util.Checks;

import java.util.ArrayList;
import java.util.List;

import trigo_content.interfaces.ICtgView;
import trigo_element.common.AttrGroup;

/**
 * A tab of the entry screen of a view: a name and the attribute collections it shows, in order.
 * Changes are written with the view's tabs (ICtgView.tabsToDB).
 */
public class CtgTab {

    private final AustinContext ctx;
    private int tabId;
    private String tabName;
    private final CtgView view;
    /**
     * Not final: setOrderedAttrGroupList replaces the whole list.
     */
    private List<Integer> attrGroupIds;

    /** A new tab of the view (added with ICtgView.addCtgTab). */
    public CtgTab(AustinContext ctx, String tabName, ICtgView view) {
        // tabsToDB gives a new id to any tab whose id fails Checks.isValid.
        this(ctx, Checks.TAB_VIEW_ID_DEFAULT_VALUE, tabName, (CtgView) view, new ArrayList<Integer>());
    }

    CtgTab(AustinContext ctx, int tabId, String tabName, CtgView view, List<Integer> attrGroupIds) {
        this.ctx = ctx;
        this.tabId = tabId;
        this.tabName = tabName;
        this.view = view;
        this.attrGroupIds = attrGroupIds;
    }

    public int getTabId() {
        return tabId;
    }

    void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    /** The ids (Integer) of the tab's collections, in order. */
    public List getAttrGroupIds() {
        // Returns the live list.
        return attrGroupIds;
    }

    /** Sets the tab's collections, in order, by their names (as the tab page lists them). */
    public void setOrderedAttrGroupList(List names) throws Exception {
        List<Integer> ids = new ArrayList<Integer>();
        for (Object n : names) {
            int id = AttrGroup.getIdByName(ctx, (String) n);
            // Names that do not resolve to a valid id are dropped without error. The list is
            // replaced, not merged.
            if (Checks.isValid(id)) ids.add(id);
        }
        attrGroupIds = ids;
    }

    /** The names of the tab's collections, in order. */
    public List getSelectedAttrGroupsSet() throws Exception {
        return AttrGroup.getNamesByIds(ctx, attrGroupIds);
    }

    /** Takes the tab off the view. */
    public void deleteTab() throws Exception {
        // Changes only the view's in-memory list; the removal is written by tabsToDB.
        view.removeTab(this);
    }

    public void moveTabUp() throws Exception {
        // Does nothing for the first tab; moveTabDown likewise does nothing for the last.
        view.moveTab(this, -1);
    }

    public void moveTabDown() throws Exception {
        view.moveTab(this, 1);
    }
}
