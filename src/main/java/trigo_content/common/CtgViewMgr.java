package trigo_content.common;

import austin.context.AustinContext;
import austin.enum_.gen.CatalogViewEnum;
import austin.enum_.gen.ContainerAttributeEnum;
import austin.enum_.gen.SessionBeanEnum;
import austin.gendb.GenSecCduDefaultViewUser;
import austin.gendb.GenSecCduDefaultViewUserTable;
import austin.gendb.GenSecCviCtgView;
import austin.gendb.GenSecCviCtgViewTable;
import austin.security.interfaces.IUserData;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICtgView;
import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

/**
 * The views of catalogs and hierarchies a session uses (ctx.getCtgViewMgr()): the user's default
 * view of a container, or the container's own default view, which shows the nodes of its core
 * attribute collection when one is set, else every attribute of its spec. The views are kept per
 * container until cleaned.
 */
public class CtgViewMgr {

    private final AustinContext ctx;
    private final Map<String, ICtgView> cache = new HashMap<String, ICtgView>();

    public CtgViewMgr(AustinContext ctx) {
        this.ctx = ctx;
    }

    private static String objectType(IContainer c) {
        return (c instanceof ICategoryTree ? SessionBeanEnum.CATTREE_ENUM : SessionBeanEnum.CTG_ENUM).db;
    }

    /** Makes a view the user's default view of a container; -1 goes back to the container's default. */
    public void setDefault(SessionBeanEnum type, int containerId, int viewId) throws Exception {
        int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
        GenSecCduDefaultViewUserTable.delete(ctx, ctx.getCompanyId(), userId, type.db, containerId);
        if (viewId != -1) {
            GenSecCduDefaultViewUser cdu = new GenSecCduDefaultViewUser();
            cdu.setCompanyId(ctx.getCompanyId());
            cdu.setUserId(userId);
            cdu.setObjectType(type.db);
            cdu.setObjectId(containerId);
            cdu.setViewId(viewId);
            GenSecCduDefaultViewUserTable.insert(ctx, cdu);
        }
        cleanCacheForCtg(type, containerId);
    }

    /** Forgets the views kept for a container. */
    public synchronized void cleanCacheForCtg(SessionBeanEnum type, int containerId) {
        cache.keySet().removeIf(k -> k.startsWith(type.db + ":" + containerId + ":"));
    }

    /** The view the user sees a container's entries in on a kind of screen. */
    public synchronized ICtgView getDefault(IContainer container, CatalogViewEnum viewType) throws Exception {
        String key = objectType(container) + ":" + container.getId() + ":" + viewType.db;
        ICtgView view = cache.get(key);
        if (view == null) {
            int viewId = -1;
            String name = "[System Default]";
            int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
            for (GenSecCduDefaultViewUser cdu : GenSecCduDefaultViewUserTable.getByUser(ctx, ctx.getCompanyId(), userId)) {
                GenSecCviCtgView cvi = cdu.getObjectId() == container.getId() && cdu.getObjectType().equals(objectType(container))
                    ? GenSecCviCtgViewTable.getById(ctx, cdu.getViewId()) : null;
                if (cvi != null) {
                    viewId = cvi.getViewId();
                    name = cvi.getViewName();
                }
            }
            view = new View(viewId, name, viewType, defaultNodes(container));
            cache.put(key, view);
        }
        return view;
    }

    /** The leaf nodes of a container's spec, those of its core attribute collection when it has one. */
    private List<INode> defaultNodes(IContainer container) throws Exception {
        List<INode> nodes = new ArrayList<INode>();
        ISpec spec = container.getSpec();
        if (spec == null) return nodes;
        int group = StringUtils.checkInt((String) firstOf(container.getAttributeValues(
            ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM.db)), -1);
        Set<Integer> members = null;
        if (group >= 0) {
            members = new HashSet<Integer>();
            for (String[] r : austin.db.QueryExec.getAttrGroupMembersOfSpec(ctx, group, spec.getId())) members.add(Integer.valueOf(r[0]));
        }
        for (Object o : spec.getNodes()) {
            INode n = (INode) o;
            if (n.getParent() != null && n.getChildren().isEmpty() && (members == null || members.contains(n.getId()))) nodes.add(n);
        }
        return nodes;
    }

    private static Object firstOf(List values) {
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * The view of that id of a catalog on a kind of screen (a view of the company's the user may
     * use; its nodes are those of the catalog's default view); the catalog's default view when it
     * has no such view.
     */
    public ICtgView getById(ICatalog catalog, int viewId, CatalogViewEnum viewType, boolean useCache) throws Exception {
        GenSecCviCtgView cvi = GenSecCviCtgViewTable.getById(ctx, viewId);
        if (cvi == null || cvi.getObjectId() != catalog.getId()) return getDefault(catalog, viewType);
        return new View(cvi.getViewId(), cvi.getViewName(), viewType, defaultNodes(catalog));
    }

    private static class View implements ICtgView {
        private final int id;
        private final String name;
        private final CatalogViewEnum type;
        private final List<INode> nodes;

        View(int id, String name, CatalogViewEnum type, List<INode> nodes) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.nodes = nodes;
        }

        public int getId() { return id; }
        public int getViewId() { return id; }
        public String getName() { return name; }
        public CatalogViewEnum getViewType() { return type; }
        public List getNodes() { return nodes; }
        public boolean isTabView() { return false; }
    }
}
