package trigo_content.common;

import austin.context.AustinContext;
import austin.enum_.gen.CatalogViewEnum;
import austin.enum_.gen.ContainerAttributeEnum;
import austin.enum_.gen.SessionBeanEnum;
import austin.gendb.GenSecCduDefaultViewUser;
import austin.gendb.GenSecCduDefaultViewUserTable;
import austin.gendb.GenSecRolRole;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.IUserData;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.ICtgAccessPrv;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICtgView;
import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

/**
 * The views of catalogs and hierarchies a session uses (ctx.getCtgViewMgr()): the user's default
 * view of a container, or the container's own default view, which shows the nodes of its core
 * attribute collection when one is set, else every attribute of its spec; the stored views
 * (CtgView) and the access privileges of the roles (CtgAccessPrv). The default views are kept per
 * container until cleaned, or until a view or a privilege changes (CtgView.getGeneration).
 */
public class CtgViewMgr {

    private final AustinContext ctx;
    private final Map<String, ICtgView> cache = new HashMap<String, ICtgView>();
    /**
     * The generation seen when the cache was last cleared; getDefault drops every kept view once
     * CtgView.getGeneration no longer matches it.
     */
    private long generation = CtgView.getGeneration();

    public CtgViewMgr(AustinContext ctx) {
        this.ctx = ctx;
    }

    private static String objectType(IContainer c) {
        // This gives the first part of every cache key, so callers of cleanCacheForCtg must pass
        // CATTREE_ENUM or CTG_ENUM to match it.
        return (c instanceof ICategoryTree ? SessionBeanEnum.CATTREE_ENUM : SessionBeanEnum.CTG_ENUM).db;
    }

    /** Makes a view the user's default view of a container; -1 goes back to the container's default. */
    public void setDefault(SessionBeanEnum type, int containerId, int viewId) throws Exception {
        int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
        // The old choice is deleted first so a user keeps at most one default per container; with
        // -1 nothing is written back.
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
        // The kept view was built from the old choice, so it has to go.
        cleanCacheForCtg(type, containerId);
    }

    /** Forgets the views kept for a container. */
    public synchronized void cleanCacheForCtg(SessionBeanEnum type, int containerId) {
        // The trailing ":" keeps container 12 from also clearing container 123 ("x:12:" is no
        // prefix of "x:123:"). Every kind of screen of the container is dropped.
        cache.keySet().removeIf(k -> k.startsWith(type.db + ":" + containerId + ":"));
    }

    /**
     * The view the user sees a container's entries in on a kind of screen: the user's default view of
     * the container, else the container's default view, cut to the access privileges of the user's
     * roles in the container (a container's default view shows the privileges' collections then).
     */
    public synchronized ICtgView getDefault(IContainer container, CatalogViewEnum viewType) throws Exception {
        // Some view or privilege changed since the cache was filled, so every kept view may be
        // stale.
        if (generation != CtgView.getGeneration()) {
            cache.clear();
            generation = CtgView.getGeneration();
        }
        String key = objectType(container) + ":" + container.getId() + ":" + viewType.db;
        ICtgView view = cache.get(key);
        if (view == null) {
            int userId = ((IUserData) ctx.getSecurityContext()).getUserId();
            for (GenSecCduDefaultViewUser cdu : GenSecCduDefaultViewUserTable.getByUser(ctx, ctx.getCompanyId(), userId)) {
                // "view == null" keeps the first usable row. When the chosen view no longer reads,
                // later rows are tried, then the container's default.
                if (view == null && cdu.getObjectId() == container.getId() && cdu.getObjectType().equals(objectType(container))) {
                    CtgView chosen = CtgView.read(ctx, container, cdu.getViewId(), viewType);
                    if (chosen != null) view = chosen.filter(getUserPrivileges(container));
                }
            }
            if (view == null) {
                Map<ViewNodeHolder, String> nodes = new LinkedHashMap<ViewNodeHolder, String>();
                // Every node starts as editable; filter then cuts them to the roles' privileges.
                for (INode n : defaultNodes(container)) nodes.put(new ViewNodeHolder(n.getSpecId(), n.getId()), AttrGroupHolder.EDIT);
                // Id -1 marks the built default, which is never stored.
                view = new CtgView(ctx, -1, "[System Default]", container, viewType, nodes, null, null, false)
                    .filter(getUserPrivileges(container));
            }
            // The kept view is already cut to this user's privileges, so the cache is good for
            // this manager's user only.
            cache.put(key, view);
        }
        return view;
    }

    /**
     * A view of a container for a kind of screen, cut to the access privileges of the user's roles
     * if filtered; when the container has no view of that id, the view the user sees it in
     * (getDefault) if filtered, else null.
     */
    public ICtgView getById(IContainer container, int viewId, CatalogViewEnum viewType, boolean filtered) throws Exception {
        CtgView view = CtgView.read(ctx, container, viewId, viewType);
        // Unfiltered callers get null for a missing view, never the default.
        if (view == null) return filtered ? getDefault(container, viewType) : null;
        return filtered ? view.filter(getUserPrivileges(container)) : view;
    }

    /** Deletes a view, with its tabs and the users' choices of it as their default. */
    public synchronized void delById(int viewId) throws Exception {
        austin.db.QueryExec.delCtgView(ctx, viewId);
        CtgView.changed();
    }

    /** Forgets the views kept once a kind of screen (CatalogViewEnum number) of a view of a container changed. */
    public synchronized void cleanCacheForSubView(austin.enum_.Enum containerType, int containerId, int viewId, int subViewId) {
        CtgView.changed();
    }

    /** The access privileges of a role in a container (none set: empty). */
    public ICtgAccessPrv getCAPByCtgRole(IContainer container, int roleId) throws Exception {
        return CtgAccessPrv.read(ctx, container, roleId);
    }

    /**
     * The access privileges of the user's roles in a container, id (String) to AttrGroupHolder: the
     * collections any of them may see, editable where one may edit them; empty (no limit) when a
     * role of the user has none set there.
     */
    LinkedHashMap getUserPrivileges(IContainer container) throws Exception {
        IUserData user = (IUserData) ctx.getSecurityContext();
        // Privileges are cached per company, container and user in a store shared through CtgView,
        // not in this manager.
        String key = ctx.getCompanyId() + ":" + CtgView.containerType(container) + ":" + container.getId() + ":" + user.getUserId();
        LinkedHashMap privileges = CtgView.getCachedPrivileges(key);
        if (privileges == null) {
            privileges = new LinkedHashMap();
            for (GenSecRolRole role : ((ISecurityAccessHandler) ctx.getSecurityContext()).getRolesForUser(user.getUserId(), ctx.getCompanyId())) {
                HashMap held = CtgAccessPrv.read(ctx, container, role.getRoleId()).getHmAttrGroupHolder();
                // A role with nothing set limits nothing, so the result is empty (no limit)
                // whatever the other roles hold.
                if (held.isEmpty()) {
                    privileges.clear();
                    break;
                }
                for (Object o : held.values()) {
                    AttrGroupHolder h = (AttrGroupHolder) o;
                    String id = String.valueOf(h.getAttrGroupId());
                    // This unions the collections over roles, and editable wins. Role A read-only
                    // on 7 and role B editable on 7 give 7 editable, in either order.
                    if (!privileges.containsKey(id) || h.isEditable()) privileges.put(id, h);
                }
            }
            CtgView.cachePrivileges(key, privileges);
        }
        return privileges;
    }

    /** The leaf nodes of a container's spec, those of its core attribute collection when it has one. */
    private List<INode> defaultNodes(IContainer container) throws Exception {
        List<INode> nodes = new ArrayList<INode>();
        ISpec spec = container.getSpec();
        if (spec == null) return nodes;
        // The first value of the core collection attribute; with no value or a non-number, -1
        // means no collection.
        int group = StringUtils.checkInt((String) firstOf(container.getAttributeValues(
            ContainerAttributeEnum.USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM.db)), -1);
        Set<Integer> members = null;
        // With a collection set but no members for this spec, members is empty and no node is
        // shown.
        if (group >= 0) {
            members = new HashSet<Integer>();
            for (String[] r : austin.db.QueryExec.getAttrGroupMembersOfSpec(ctx, group, spec.getId())) members.add(Integer.valueOf(r[0]));
        }
        for (Object o : spec.getNodes()) {
            INode n = (INode) o;
            // The root (no parent) and grouping nodes are left out.
            if (n.getParent() != null && n.getChildren().isEmpty() && (members == null || members.contains(n.getId()))) nodes.add(n);
        }
        return nodes;
    }

    private static Object firstOf(List values) {
        // Null for no value.
        return values.isEmpty() ? null : values.get(0);
    }
}
