package trigo_content.common;

import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.CatalogViewEnum;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.SessionBeanEnum;
import austin.gendb.GenCtgEtpEntryTabbedPane;
import austin.gendb.GenCtgEtpEntryTabbedPaneTable;
import austin.gendb.GenCtgTpaTabbedPaneAttr;
import austin.gendb.GenCtgTpaTabbedPaneAttrTable;
import austin.gendb.GenSecCviCtgView;
import austin.gendb.GenSecCviCtgViewTable;
import austin.gendb.GenSecCvaCtgViewAttrGroup;
import austin.gendb.GenSecCvaCtgViewAttrGroupTable;
import austin.gendb.GenTable;
import austin.util.Checks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.ICtgView;
import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

/**
 * A view of a container (catalog or hierarchy) for one kind of screen (CatalogViewEnum): its
 * attribute collections, in order, each shown (V) or editable (E), and the tabs the screen shows
 * them on. The view is a row of tsec_cvi_ctg_view, its collections rows of
 * tsec_cva_ctg_view_attr_group, its tabs rows of tctg_etp_entry_tabbed_pane and
 * tctg_tpa_tabbed_pane_attr. A view may instead be given its nodes (the container's default view).
 * The access privileges of the roles (CtgAccessPrv) a filtered view was read for are cached here;
 * clearSelectionACGCache forgets them when the groups or the privileges change.
 */
public class CtgView implements ICtgView {

    /**
     * Shared by all views and guarded by the class lock, since only static synchronized methods
     * touch it.
     */
    private static final Map<String, LinkedHashMap> ACG_CACHE = new HashMap<String, LinkedHashMap>();
    /**
     * Advanced by clearSelectionACGCache and changed, and read under the same lock.
     */
    private static long generation;

    private final AustinContext ctx;
    private int viewId;
    private final String name;
    private final IContainer container;
    private final CatalogViewEnum type;
    /**
     * Null until getHmHolderToValue derives it from the collections.
     */
    private Map holderToValue;
    private final LinkedHashMap attrGroups = new LinkedHashMap();
    /**
     * Null until getTabs reads them.
     */
    private List tabs;
    /**
     * When true, getTabs keeps only the collections this view has.
     */
    private final boolean filtered;

    /**
     * @param holderToValue the nodes (ViewNodeHolder) shown, to V or E; null: those of the collections
     * @param attrGroupHolders the collections, id (String) to AttrGroupHolder, in order
     * @param tabs the tabs (CtgTab) of the screen; null: as written
     * @param filtered whether the view is cut to what the user's roles may see
     */
    public CtgView(AustinContext ctx, int viewId, String name, IContainer container, CatalogViewEnum type, Map holderToValue,
            HashMap attrGroupHolders, List tabs, boolean filtered) {
        this.ctx = ctx;
        this.viewId = viewId;
        this.name = name;
        this.container = container;
        this.type = type;
        this.holderToValue = holderToValue;
        // Copied into a LinkedHashMap, so the order is the iteration order of the given map.
        if (attrGroupHolders != null) attrGroups.putAll(attrGroupHolders);
        this.tabs = tabs;
        this.filtered = filtered;
    }

    public CtgView(AustinContext ctx, String name, IContainer container, CatalogViewEnum type, Map holderToValue,
            HashMap attrGroupHolders, List tabs, boolean filtered) {
        this(ctx, Checks.CTG_VIEW_ID_DEFAULT_VALUE, name, container, type, holderToValue, attrGroupHolders, tabs, filtered);
    }

    public CtgView(AustinContext ctx, String name, IContainer container, CatalogViewEnum type, Map holderToValue,
            HashMap attrGroupHolders) {
        this(ctx, name, container, type, holderToValue, attrGroupHolders, null, false);
    }

    /** The view of the container with that id for a kind of screen, as written; null if the container has none. */
    static CtgView read(AustinContext ctx, IContainer container, int viewId, CatalogViewEnum type) throws Exception {
        GenSecCviCtgView cvi = GenSecCviCtgViewTable.getById(ctx, viewId);
        // The id must belong to this container and its kind, so another container's view is never
        // returned.
        if (cvi == null || cvi.getObjectId() != container.getId() || !cvi.getObjectType().equals(objectType(container))) return null;
        // A LinkedHashMap keeps the order of the rows as read, and toDB writes seq in that order.
        HashMap holders = new LinkedHashMap();
        for (GenSecCvaCtgViewAttrGroup cva : GenSecCvaCtgViewAttrGroupTable.getByViewType(ctx, viewId, type.db)) {
            holders.put(String.valueOf(cva.getAttrGroupId()), new AttrGroupHolder(cva.getAttrGroupId(), cva.getPermission()));
        }
        return new CtgView(ctx, viewId, cvi.getViewName(), container, type, null, holders, null, false);
    }

    /**
     * The view cut to the privileges given (id to AttrGroupHolder; empty: none set, the view as it
     * is): the collections of both, in the view's order, editable where both let edit. A view given
     * its nodes shows the privileges' collections instead.
     */
    CtgView filter(Map privileges) {
        // The copy shares this view's tabs list and node map, so tab changes show in both.
        if (privileges.isEmpty()) return new CtgView(ctx, viewId, name, container, type, holderToValue, attrGroups, tabs, true);
        HashMap holders = new LinkedHashMap();
        if (holderToValue != null) {
            // The nodes are dropped (null below) so they are derived again from the privileges'
            // collections.
            holders.putAll(privileges);
        } else {
            for (Object o : attrGroups.values()) {
                AttrGroupHolder h = (AttrGroupHolder) o;
                AttrGroupHolder p = (AttrGroupHolder) privileges.get(String.valueOf(h.getAttrGroupId()));
                // Collections the privileges lack are left out. For example, view E with privilege
                // V gives V.
                if (p != null) holders.put(String.valueOf(h.getAttrGroupId()), new AttrGroupHolder(h.getAttrGroupId(),
                    h.isEditable() && p.isEditable() ? AttrGroupHolder.EDIT : AttrGroupHolder.VIEW));
            }
        }
        return new CtgView(ctx, viewId, name, container, type, null, holders, tabs, true);
    }

    /** The kind of container as the views name it (tsec_cvi_ctg_view). */
    static String objectType(IContainer c) {
        // View rows name kinds by SessionBeanEnum, tabs and privileges by ContainerTypeEnum; the
        // two must not be swapped.
        return (c instanceof ICategoryTree ? SessionBeanEnum.CATTREE_ENUM : SessionBeanEnum.CTG_ENUM).db;
    }

    /** The kind of container as the tabs and the privileges name it. */
    static String containerType(IContainer c) {
        return (c instanceof ICategoryTree ? ContainerTypeEnum.CATEGORY_TREE_ENUM : ContainerTypeEnum.CATALOG_ENUM).db;
    }

    /** The access privileges (id to AttrGroupHolder) cached under a key, or null. */
    static synchronized LinkedHashMap getCachedPrivileges(String key) {
        return ACG_CACHE.get(key);
    }

    static synchronized void cachePrivileges(String key, LinkedHashMap privileges) {
        ACG_CACHE.put(key, privileges);
    }

    /** Forgets the access privileges cached for the views read for users. */
    public static synchronized void clearSelectionACGCache() {
        ACG_CACHE.clear();
        generation++;
    }

    /** Counts the changes of views and privileges, so the sessions drop the views they keep. */
    static synchronized long getGeneration() {
        return generation;
    }

    /** Notes that a view changed. */
    static synchronized void changed() {
        generation++;
    }

    public int getId() {
        return viewId;
    }

    public int getViewId() {
        return viewId;
    }

    public String getName() {
        return name;
    }

    public CatalogViewEnum getViewType() {
        return type;
    }

    public IContainer getContainer() {
        return container;
    }

    /**
     * Returns the live map.
     */
    public HashMap getHmAttrGroupHolder() {
        return attrGroups;
    }

    public List getListofAttrGroupIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (Object o : attrGroups.values()) ids.add(((AttrGroupHolder) o).getAttrGroupId());
        return ids;
    }

    /**
     * Built at most once, under the object lock. A container without a spec caches an empty map.
     */
    public synchronized Map getHmHolderToValue() throws Exception {
        if (holderToValue == null) {
            Map<ViewNodeHolder, String> map = new LinkedHashMap<ViewNodeHolder, String>();
            ISpec spec = container.getSpec();
            if (spec != null) {
                for (Object o : attrGroups.values()) {
                    AttrGroupHolder h = (AttrGroupHolder) o;
                    for (String[] r : QueryExec.getAttrGroupMembersOfSpec(ctx, h.getAttrGroupId(), spec.getId())) {
                        ViewNodeHolder n = new ViewNodeHolder(spec.getId(), Integer.parseInt(r[0]));
                        // Once any collection grants E, the node stays E. For example, V then E
                        // gives E, and E then V stays E. The node keeps its first position.
                        if (!AttrGroupHolder.EDIT.equals(map.get(n))) map.put(n, h.getPermission());
                    }
                }
            }
            holderToValue = map;
        }
        return holderToValue;
    }

    /** The attributes (leaves) the view shows, in order. */
    public List getNodes() {
        try {
            List<INode> nodes = new ArrayList<INode>();
            for (Object o : getHmHolderToValue().keySet()) {
                // Nodes that cannot be resolved are skipped.
                INode n = ((ViewNodeHolder) o).getNode(ctx);
                if (n != null) nodes.add(n);
            }
            return CtgViewUtils.splitNodes(nodes);
        } catch (Exception e) {
            // getNodes declares no checked exceptions, so failures are rethrown unchecked.
            throw new IllegalStateException("The attributes of the view " + name + " could not be read", e);
        }
    }

    /** Whether the node, or a grouping node above it, is shown editable. */
    public boolean isEditable(INode node) throws Exception {
        Map map = getHmHolderToValue();
        // E on a grouping node makes every node below it editable.
        for (INode n = node; n != null; n = n.getParent()) {
            if (AttrGroupHolder.EDIT.equals(map.get(new ViewNodeHolder(n.getSpecId(), n.getId())))) return true;
        }
        return false;
    }

    /** The tabs of the screen, in order (those of the entry edit and rich search screens). */
    public synchronized List getTabs() throws Exception {
        if (tabs == null) {
            tabs = new ArrayList();
            // A view with no valid id has no written tabs, and an empty list is kept for it.
            if (Checks.isCtgViewIdValid(viewId)) {
                for (GenCtgEtpEntryTabbedPane etp : GenCtgEtpEntryTabbedPaneTable.getByViewIdContainerTypeId(ctx, ctx.getCompanyId(), viewId,
                        type.num, containerType(container), container.getId())) {
                    List<Integer> ids = new ArrayList<Integer>();
                    for (GenCtgTpaTabbedPaneAttr tpa : GenCtgTpaTabbedPaneAttrTable.getByTabId(ctx, ctx.getCompanyId(), etp.getTabId())) {
                        // A tab whose collections are all filtered out still stays, with no ids.
                        if (!filtered || attrGroups.containsKey(String.valueOf(tpa.getAttrGroupId()))) ids.add(tpa.getAttrGroupId());
                    }
                    // Tabs hold this view, so their delete and move calls act on this list.
                    tabs.add(new CtgTab(ctx, etp.getTabId(), etp.getTabName(), this, ids));
                }
            }
        }
        return tabs;
    }

    public boolean isTabView() {
        try {
            return !getTabs().isEmpty();
        } catch (Exception e) {
            throw new IllegalStateException("The tabs of the view " + name + " could not be read", e);
        }
    }

    public CtgTab getTabById(int tabId) throws Exception {
        for (Object o : getTabs()) {
            if (((CtgTab) o).getTabId() == tabId) return (CtgTab) o;
        }
        return null;
    }

    public void addCtgTab(CtgTab tab) throws Exception {
        getTabs().add(tab);
    }

    /** Moves a tab by one place (-1: up, 1: down) among the tabs. */
    void moveTab(CtgTab tab, int by) throws Exception {
        List list = getTabs();
        int i = list.indexOf(tab);
        int j = i + by;
        // Covers a tab not in the list, and moving the first tab up or the last down: nothing
        // changes.
        if (i < 0 || j < 0 || j >= list.size()) return;
        list.set(i, list.get(j));
        list.set(j, tab);
    }

    void removeTab(CtgTab tab) throws Exception {
        getTabs().remove(tab);
    }

    public void tabsToDB() throws Exception {
        List list = getTabs();
        // Every tab of the view for this screen is deleted and rewritten. Tabs removed from the
        // list are gone, and tab order follows list position from 0.
        GenCtgEtpEntryTabbedPaneTable.deleteByView(ctx, viewId, type.num);
        int order = 0;
        for (Object o : list) {
            CtgTab tab = (CtgTab) o;
            // The new id is set on the tab itself, so the next save reuses it.
            if (!Checks.isValid(tab.getTabId())) tab.setTabId(GenTable.nextId(ctx));
            GenCtgEtpEntryTabbedPane etp = new GenCtgEtpEntryTabbedPane();
            etp.setCompanyId(ctx.getCompanyId());
            etp.setTabId(tab.getTabId());
            etp.setTabName(tab.getTabName());
            etp.setViewId(viewId);
            etp.setSubViewId(type.num);
            etp.setContainerType(containerType(container));
            etp.setContainerId(container.getId());
            etp.setTabOrder(order++);
            GenCtgEtpEntryTabbedPaneTable.insert(ctx, etp);
            int seq = 0;
            for (Object id : tab.getAttrGroupIds()) {
                GenCtgTpaTabbedPaneAttr tpa = new GenCtgTpaTabbedPaneAttr();
                tpa.setCompanyId(ctx.getCompanyId());
                tpa.setTabId(tab.getTabId());
                tpa.setAttrGroupId(((Integer) id).intValue());
                tpa.setSeq(seq++);
                GenCtgTpaTabbedPaneAttrTable.insert(ctx, tpa);
            }
        }
        changed();
    }

    /** Writes the view's collections for its screen (mode 2); a new view gets its id. */
    public int toDB(int mode) throws Exception {
        // A new view's row is inserted first, so its id exists before its collections are written.
        if (!Checks.isCtgViewIdValid(viewId)) {
            GenSecCviCtgView cvi = new GenSecCviCtgView();
            cvi.setCompanyId(ctx.getCompanyId());
            cvi.setViewId(GenTable.nextId(ctx));
            cvi.setViewName(name);
            cvi.setObjectType(objectType(container));
            cvi.setObjectId(container.getId());
            GenSecCviCtgViewTable.insert(ctx, cvi);
            viewId = cvi.getViewId();
        }
        // Only this screen type's rows are replaced; the rows of other screen types of the same
        // view stay.
        GenSecCvaCtgViewAttrGroupTable.deleteByViewType(ctx, viewId, type.db);
        int seq = 0;
        for (Iterator it = attrGroups.values().iterator(); it.hasNext();) {
            AttrGroupHolder h = (AttrGroupHolder) it.next();
            GenSecCvaCtgViewAttrGroup cva = new GenSecCvaCtgViewAttrGroup();
            cva.setCompanyId(ctx.getCompanyId());
            cva.setViewId(viewId);
            cva.setViewType(type.db);
            cva.setAttrGroupId(h.getAttrGroupId());
            cva.setPermission(h.getPermission());
            cva.setSeq(seq++);
            GenSecCvaCtgViewAttrGroupTable.insert(ctx, cva);
        }
        changed();
        return viewId;
    }
}
