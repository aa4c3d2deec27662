/*
 * Answers the explorer panes' hidden-frame requests, except on the wait-dialog path, which returns
 * a small HTML page. doGet checks the session context, then either lists the openable explorers as
 * JSON (modules) or builds a Request and wraps its answer() in a script calling the explorer back.
 * Request loads the catalog and hierarchy named by the parameters and works out the user's rights
 * once in its security map. answer() and act() read that map. Changing actions run in one
 * transaction; afterwards the categories they touched are re-read through entries, items and
 * category and sent to onUpdate.
 */
package trigo_content.common;

import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.CategoryTreeTypeEnum;
import austin.enum_.gen.SaveEventTypeEnum;
import austin.gendb.GenSecScuUser;
import austin.gendb.GenSecScuUserTable;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.DelimitedStringTools;
import austin.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.IItem;

/**
 * The server of the explorers of the left pane (/trigo_content/catalogExplorerServer.jsp): the
 * explorer ctgExplorerId of a catalog (catalogType CATALOG: ctgId and its hierarchy ctrId), of a
 * hierarchy (CATEGORY_TREE) or of an organization hierarchy (ORGANIZATION, whose items are users)
 * loads it in its hidden frame; the answer is a script calling the explorer back.
 * <ul>
 * <li>GET_SUBTREE (catId, eltId): onSubtree(eltId, entries, security), the entries of a category: its
 * child categories and its items; catId -1 gives the top ones: the hierarchy's root and the entries
 * in no category (-3, but for a hierarchy).</li>
 * <li>MOVE_ITEM, COPY_ITEM, REMOVE_ITEM, DELETE_ITEM (itemId, srcCatId, dstCatId) and MOVE_CATEGORY,
 * COPY_CATEGORY, REMOVE_CATEGORY, DELETE_CATEGORY (catId, srcCatId, dstCatId): onUpdate(errMsg,
 * updates), the categories changed with their new entries.</li>
 * <li>SET_USER_ACTIVE (itemId, catId, active Y or N): onSetUserActive(itemId, catId, active, errMsg).</li>
 * <li>SEARCH (searchType ITEM_SEARCH or CATEGORY_SEARCH, key, a category's by its key or, columns display, its display
 * name): onSearch(searchType, id, path, errMsg).</li>
 * </ul>
 * MODULES answers the explorers the user may open, as JSON: moniker to {ctgId, ctrId}.
 * Mapped at /utils/delete.jsp too, it is the small dialog (msg) shown while an explorer waits.
 */
public class CatalogExplorerServer extends HttpServlet {

    /**
     * Pseudo-category id for the entries in no category of the hierarchy; act never moves anything
     * into or out of it, but it is re-sent after item changes.
     */
    private static final int UNASSIGNED = -3;

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("text/html; charset=UTF-8");
        // This path is answered before the session check, so the wait page needs no logged-in
        // context; msg is HTML-escaped before it is written.
        if (request.getServletPath().equals("/utils/delete.jsp")) {
            response.getWriter().print("<html><head><title>Please wait</title></head><body style='font-family:Verdana; font-size:9pt'>"
                + "<center><br><b>" + StringUtils.escapeForHTML(request.getParameter("msg")) + "</b><br><br>Please wait ...</center></body></html>");
            return;
        }
        AustinContext ctx = (AustinContext) request.getSession().getAttribute("ctx");
        // Without a valid authenticated context in the session the request is refused with 403,
        // before any database work.
        if (ctx == null || !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        try {
            if ("MODULES".equals(request.getParameter("doit"))) {
                response.setContentType("application/json; charset=UTF-8");
                response.getWriter().print(modules(ctx));
            } else {
                // The explorer is unlocked first so it can take new requests; a missing or
                // non-numeric ctgExplorerId gives index -1.
                response.getWriter().print("<html><body><script>parent.CatalogExplorer.locked = false;\nparent.CatalogExplorer["
                    + StringUtils.checkInt(request.getParameter("ctgExplorerId"), -1) + "]." + new Request(ctx, request).answer() + ";</script></body></html>");
            }
        } catch (Exception e) {
            // Any failure, including the IllegalArgumentException of the Request constructor,
            // reaches the container as an IOException.
            throw new IOException(e);
        } finally {
            // Runs on every path once the context is past the check, including after errors.
            ctx.getDBContext().cleanUp();
        }
    }

    /** The explorers the user may open: a catalog's, a hierarchy's or an organization hierarchy's. */
    private static String modules(AustinContext ctx) throws Exception {
        ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
        StringBuffer b = new StringBuffer("{");
        // Catalog rows are company id, id, name, spec id, object group id, so c[1] is the id and
        // c[2] the name.
        for (String[] c : QueryExec.getCatalogsAccessible(ctx, ctx.getCompanyId(), groups(sec, ObjectActionInfo.Catalog__list), sec.isAdmin())) {
            // A CATEGORY_TREE_IDS value that is not a single integer gives ctrId -1.
            String ctrId = ctx.getCatalogMgr().getCatalogById(Integer.parseInt(c[1])).getAttributeValue("CATEGORY_TREE_IDS");
            // b starts as "{", so a comma goes before every entry but the first, e.g.
            // {"CatalogExplorer::Shoes":{"ctgId":12,"ctrId":4},...}.
            b.append(b.length() > 1 ? "," : "").append(json("CatalogExplorer::" + c[2])).append(":{\"ctgId\":").append(c[1])
                .append(",\"ctrId\":").append(StringUtils.checkInt(ctrId, -1)).append('}');
        }
        // Hierarchy rows are id, company id, name, type, object group id; an organization-type
        // hierarchy opens as an OrganizationExplorer, any other as a CategoryTreeExplorer.
        for (String[] t : QueryExec.getHierarchiesAccessible(ctx, ctx.getCompanyId(), groups(sec, ObjectActionInfo.Hierarchy__list), sec.isAdmin())) {
            String kind = CategoryTreeTypeEnum.ORGANIZATION_TREE_ENUM.db.equals(t[3]) ? "OrganizationExplorer::" : "CategoryTreeExplorer::";
            b.append(b.length() > 1 ? "," : "").append(json(kind + t[2])).append(":{\"ctgId\":-1,\"ctrId\":").append(t[0]).append('}');
        }
        return b.append('}').toString();
    }

    private static String groups(ISecurityAccessHandler sec, int action) {
        String groups = DelimitedStringTools.arrayListToDelim(sec.getObjectGroupsWithObjectAction(action), ",");
        // An empty group list is replaced by "-1" so the ids passed on are never empty.
        return groups.length() == 0 ? "-1" : groups;
    }

    /** A text as a JSON (and script) string. */
    static String json(String s) {
        if (s == null) return "null";
        StringBuffer b = new StringBuffer("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < ' ' || c == '<' || c == '>' || c == '&' || c == '\'') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** A request of an explorer: its container and what it asks. */
    private static class Request {
        final AustinContext ctx;
        final HttpServletRequest request;
        final String type;
        final CategoryTree tree;
        final Catalog catalog;
        /**
         * Insertion order is kept so the rights are written to onSubtree in the order they are put
         * here.
         */
        final Map<String, Boolean> security = new LinkedHashMap<String, Boolean>();

        Request(AustinContext ctx, HttpServletRequest request) throws Exception {
            this.ctx = ctx;
            this.request = request;
            type = StringUtils.checkString(request.getParameter("catalogType"), "CATALOG");
            int ctgId = StringUtils.checkInt(request.getParameter("ctgId"), -1);
            // Only a CATALOG request has a catalog; CATEGORY_TREE and ORGANIZATION requests work
            // on the hierarchy alone.
            catalog = type.equals("CATALOG") ? (Catalog) ctx.getCatalogMgr().getCatalogById(ctgId) : null;
            tree = (CategoryTree) ctx.getCatalogMgr().getCategoryTreeById(StringUtils.checkInt(request.getParameter("ctrId"), -1));
            // Refuses a ctrId that is not one of the catalog's hierarchies.
            if (catalog != null && catalog.getCategoryTree(tree.getId()) == null) throw new IllegalArgumentException("not a hierarchy of the catalog");
            ISecurityAccessHandler sec = (ISecurityAccessHandler) ctx.getSecurityContext();
            int ctr = tree.getObjectGroupId();
            boolean users = sec.hasAccess(ObjectActionInfo.Security__modify_users);
            security.put("addCategories", sec.hasAccess(ObjectActionInfo.Hierarchy__add_hierarchy_nodes, ctr));
            security.put("deleteCategories", sec.hasAccess(ObjectActionInfo.Hierarchy__delete_hierarchy_nodes, ctr));
            security.put("recategorizeCategories", sec.hasAccess(ObjectActionInfo.Hierarchy__recategorize_hierarchy_nodes, ctr));
            security.put("editCategoryTreeAttributes", sec.hasAccess(ObjectActionInfo.Hierarchy__attributes, ctr));
            int ctg = catalog == null ? -1 : catalog.getObjectGroupId();
            // A non-administrator needs the list right on the catalog's object group, or for a
            // hierarchy on the hierarchy's; failing that, the constructor throws and no answer is
            // built.
            if (!sec.isAdmin() && !(catalog != null ? sec.hasAccess(ObjectActionInfo.Catalog__list, ctg) : sec.hasAccess(ObjectActionInfo.Hierarchy__list, ctr))) throw new IllegalArgumentException("not accessible");
            security.put("addItems", catalog != null && sec.hasAccess(ObjectActionInfo.Catalog__add_items, ctg));
            security.put("deleteItems", catalog != null && sec.hasAccess(ObjectActionInfo.Catalog__delete_items, ctg));
            security.put("modifyItems", catalog != null && sec.hasAccess(ObjectActionInfo.Catalog__modify_items, ctg));
            security.put("recategorizeItems", catalog != null && sec.hasAccess(ObjectActionInfo.Catalog__recategorize_items, ctg));
            security.put("editCatalogAttributes", catalog != null && sec.hasAccess(ObjectActionInfo.Catalog__attributes, ctg));
            security.put("richSearch", catalog != null && sec.hasAccess(ObjectActionInfo.Catalog__search, ctg));
            // The user rights hold only in an organization explorer and come from the global
            // modify-users right, not from any object group.
            for (String k : new String[] {"addUsers", "deleteUsers", "modifyUsers", "recategorizeUsers"}) security.put(k, type.equals("ORGANIZATION") && users);
        }

        /**
         * A missing or non-numeric parameter reads as -1.
         */
        int param(String name) {
            return StringUtils.checkInt(request.getParameter(name), -1);
        }

        /** The call of the explorer's callback answering the request. */
        String answer() throws Exception {
            String doit = StringUtils.checkString(request.getParameter("doit"), "");
            if (doit.equals("GET_SUBTREE")) {
                int catId = param("catId");
                StringBuffer s = new StringBuffer();
                // catId -1 asks for the top level: the root, plus the unassigned pseudo-category
                // except in a plain hierarchy explorer.
                if (catId == -1) {
                    s.append(category(tree.getRootCategory()));
                    if (!type.equals("CATEGORY_TREE")) s.append(',').append(unassigned());
                } else {
                    s.append(entries(catId));
                }
                // Builds e.g. {"isItemsOnlyOnLeaves":true,"addCategories":false,...}; the closing
                // brace is added in the return below.
                StringBuffer sec = new StringBuffer("{\"isItemsOnlyOnLeaves\":" + tree.itemsOnlyOnLeaves());
                for (Map.Entry<String, Boolean> e : security.entrySet()) sec.append(",\"").append(e.getKey()).append("\":").append(e.getValue());
                return "onSubtree(" + json(request.getParameter("eltId")) + ", [" + s + "], " + sec + "})";
            }
            if (doit.equals("SEARCH")) {
                String key = StringUtils.checkString(request.getParameter("key"), "").trim();
                String searchType = request.getParameter("searchType");
                int id = -1;
                String path = null;
                if ("CATEGORY_SEARCH".equals(searchType)) {
                    boolean display = "display".equals(request.getParameter("columns"));
                    for (Object o : tree.getCategories()) {
                        // The loop does not stop at a match, so when several categories share the
                        // key the last one found wins.
                        if ((display ? ((ICategory) o).getPrettyName() : ((ICategory) o).getName()).equals(key)) {
                            id = ((ICategory) o).getId();
                            path = browsePath((ICategory) o);
                        }
                    }
                } else if (catalog != null) {
                    id = catalog.getItemIdByPrimaryKey(key);
                } else if (type.equals("ORGANIZATION")) {
                    GenSecScuUser u = GenSecScuUserTable.getByUsername(ctx, ctx.getCompanyId(), key);
                    id = u == null ? -1 : u.getUserId();
                }
                // Any id below zero reports that nothing has the key; the path is only set by a
                // category search.
                return "onSearch(" + json(searchType) + ", " + id + ", " + json(path) + ", " + json(id < 0 ? "Nothing has the key " + key + "." : null) + ")";
            }
            if (doit.equals("SET_USER_ACTIVE")) {
                String error = null;
                GenSecScuUser u = GenSecScuUserTable.getById(ctx, param("itemId"));
                // modifyUsers is always in the map, so the unboxing cannot meet null; a user of
                // another company is refused like a missing one.
                if (!security.get("modifyUsers") || u == null || u.getCompanyId() != ctx.getCompanyId()) {
                    error = "You may not change this user.";
                } else {
                    u.setEnabled("Y".equals(request.getParameter("active")));
                    GenSecScuUserTable.update(ctx, u);
                }
                return "onSetUserActive(" + param("itemId") + ", " + param("catId") + ", " + json(request.getParameter("active")) + ", " + json(error) + ")";
            }
            List<Integer> changed = new ArrayList<Integer>();
            String error = null;
            // Every remaining doit, including unknown ones, goes through act in a transaction.
            ctx.getDBContext().useTransaction();
            try {
                error = act(doit, changed);
                // Only an action reporting no error is committed; an exception becomes the error
                // text.
                if (error == null) ctx.getDBContext().commit();
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
            }
            // Both rollbacks run on every path, after a commit too, so a refused or failed action
            // changes neither the database nor the in-memory hierarchy.
            ctx.getDBContext().rollback();
            tree.rollback();
            StringBuffer s = new StringBuffer();
            // On error no updates are sent; the set drops repeats while keeping first order, e.g.
            // [5, 7, 5, -3] gives 5, 7, -3.
            for (int catId : new java.util.LinkedHashSet<Integer>(error == null ? changed : new ArrayList<Integer>())) {
                // Skips a category no longer in the hierarchy, such as one just deleted.
                if (catId != UNASSIGNED && tree.getCategories().stream().noneMatch(c -> ((ICategory) c).getId() == catId)) continue;
                s.append(s.length() > 0 ? "," : "").append("{\"cat\":").append(catId == UNASSIGNED ? unassigned() : category(tree.getCategory(catId)))
                    .append(",\"children\":[").append(entries(catId)).append("]}");
            }
            return "onUpdate(" + json(error) + ", [" + s + "])";
        }

        /** Does an action on an item (a user) or a category; adds the categories changed; gives the error, null if none. */
        String act(String doit, List<Integer> changed) throws Exception {
            int src = param("srcCatId");
            int dst = param("dstCatId");
            boolean isItem = doit.endsWith("_ITEM");
            // The right is named from the action and the explorer, e.g. MOVE_ITEM in a catalog
            // gives recategorizeItems, DELETE_ITEM in an organization deleteUsers; an unknown doit
            // gives a name not in the map, so it is refused.
            String right = doit.startsWith("DELETE") ? "delete" : doit.startsWith("MOVE") || doit.startsWith("COPY") || doit.startsWith("REMOVE") ? "recategorize" : "";
            right += isItem ? (type.equals("ORGANIZATION") ? "Users" : "Items") : "Categories";
            if (!Boolean.TRUE.equals(security.get(right)) || !tree.isModifiable()) return "You may not do this here.";
            if (dst == UNASSIGNED || doit.startsWith("REMOVE") && src == UNASSIGNED) return "Nothing can be put into or taken out of the unassigned entries.";
            if (isItem) {
                int itemId = param("itemId");
                if (type.equals("ORGANIZATION")) {
                    GenSecScuUser u = GenSecScuUserTable.getById(ctx, itemId);
                    // Users are never deleted from here, only moved, copied or removed.
                    if (u == null || u.getCompanyId() != ctx.getCompanyId() || doit.equals("DELETE_ITEM")) return "No such user.";
                    if (!doit.startsWith("COPY")) QueryExec.removeUserFromOrganization(ctx, itemId, src);
                    if (!doit.startsWith("REMOVE")) QueryExec.addUserToOrganization(ctx, ctx.getCompanyId(), itemId, tree.getId(), tree.getCategory(dst).getId());
                } else {
                    IItem item = catalog.getItemById(itemId);
                    if (item == null) return "No such item.";
                    List ids = item.getCategoryIdsForCategoryTreeId(tree.getId());
                    if (doit.equals("DELETE_ITEM")) {
                        // The item's categories are recorded before the delete, since they are to
                        // be redrawn.
                        changed.addAll(ids);
                        item.delete();
                    } else {
                        // All the item's categories in this hierarchy are cleared, then re-added
                        // below: all of them for a copy, all but src otherwise, then dst unless
                        // removing.
                        item.removeFromCategories(tree.getId());
                        for (Object id : ids) {
                            if (doit.startsWith("COPY") || (Integer) id != src) item.addToCategoryMapAndCCMCategories(tree.getCategory((Integer) id));
                        }
                        if (!doit.startsWith("REMOVE")) item.addToCategoryMapAndCCMCategories(tree.getCategory(dst));
                        item.save();
                    }
                }
            } else {
                Category c = (Category) tree.getCategory(param("catId"));
                if (doit.equals("DELETE_CATEGORY")) {
                    // Deletable only with no child categories, no entries and a current item count
                    // of 0.
                    boolean empty = c.getChildren().isEmpty() && entries(c.getId()).length() == 0
                        && QueryExec.getCurrentItemCountOfCategory(ctx, c.getId())[0][0].equals("0");
                    if (!empty) return "The " + c.getType() + " " + c.getName() + " is not empty.";
                    // The parents are recorded before deletion; the early return below adds no src
                    // or dst.
                    for (Object p : c.getParents().values()) changed.add(((ICategory) p).getId());
                    tree.deleteCategory(c);
                    return null;
                }
                if (!doit.startsWith("COPY")) {
                    // Removing from a category with a single parent would leave it nowhere in the
                    // tree, so it is refused.
                    if (doit.startsWith("REMOVE") && c.getParents().size() < 2) return "The " + c.getType() + " " + c.getName() + " is below no other one: delete it instead.";
                    c.removeFromParent(tree.getCategory(src));
                }
                if (!doit.startsWith("REMOVE")) tree.getCategory(dst).addChild(c);
                ArrayList errors = new ArrayList();
                tree.toDB(2, errors, SaveEventTypeEnum.OTHER_ENUM);
                // Errors collected by the write are returned as the action's message.
                if (!errors.isEmpty()) return errors.toString();
            }
            // src and dst are added for every action reaching here; after item actions the
            // unassigned entries may change too.
            changed.add(src);
            changed.add(dst);
            if (isItem) changed.add(UNASSIGNED);
            // Drops the -1 of absent parameters but keeps UNASSIGNED, e.g. [4, -1, -3] gives [4,
            // -3].
            changed.removeIf(id -> id < 0 && id != UNASSIGNED);
            return null;
        }

        /** The entries of a category: its child categories and its items (users); of the unassigned ones, their items. */
        String entries(int catId) throws Exception {
            StringBuffer s = new StringBuffer();
            if (catId != UNASSIGNED) {
                // Column 0 of each row is the child category's id; the unassigned pseudo-category
                // has no children.
                for (String[] c : EntryDataGatherer.getChildCategories(ctx, tree, catId, -1, 0, false, "", false, true, 0, 0).queryResults) {
                    s.append(s.length() > 0 ? "," : "").append(category(tree.getCategory(Integer.parseInt(c[0]))));
                }
            }
            for (String[] i : items(catId)) {
                s.append(s.length() > 0 ? "," : "").append("{\"id\":").append(i[0]).append(",\"type\":\"itm\",\"pk\":").append(json(i[1]))
                    .append(",\"isDisabled\":").append(i.length > 2 && "0".equals(i[2])).append('}');
            }
            return s.toString();
        }

        /** The items (id, primary key) or users (id, username, enabled) of a category, or of none of the hierarchy's. */
        String[][] items(int catId) throws Exception {
            if (type.equals("ORGANIZATION")) {
                // In an organization explorer the items are users: those of the organization, or,
                // for UNASSIGNED, the company's users in none of the tree's organizations.
                return catId == UNASSIGNED ? QueryExec.getUsersOutsideOrgTree(ctx, ctx.getCompanyId(), tree.getId())
                    : QueryExec.getUsersOfOrganization(ctx, catId);
            }
            // A plain hierarchy explorer shows categories only.
            if (catalog == null) return new String[0][];
            return catId == UNASSIGNED ? QueryExec.getItemsOutsideTree(ctx, catalog.getId(), Catalog.CURRENT, tree.getId(), "")
                : QueryExec.getItemsOfCategory(ctx, catalog.getId(), Catalog.CURRENT, catId, "");
        }

        String category(ICategory c) throws Exception {
            return "{\"id\":" + c.getId() + ",\"type\":\"cat\",\"name\":" + json(c.getPrettyName()) + ",\"pk\":" + json(c.getName())
                + ",\"path\":" + json(path(c)) + ",\"hasChildren\":" + !c.getChildren().isEmpty() + ",\"catCount\":" + c.getChildren().size()
                + ",\"itemCount\":" + items(c.getId()).length + "}";
        }

        String unassigned() throws Exception {
            return "{\"id\":" + UNASSIGNED + ",\"type\":\"cat\",\"name\":\"Unassigned\",\"pk\":\"Unassigned\",\"path\":\"Unassigned\",\"hasChildren\":false,"
                + "\"catCount\":0,\"itemCount\":" + items(UNASSIGNED).length + "}";
        }

        /** The path of names of a category from the root. */
        String path(ICategory c) {
            // Takes the second string of the first pair of sorted paths.
            return ((String[]) c.getFullDisplayPathsAndRawPathsSorted("/", "/").get(0))[1];
        }

        /** The paths of the categories from the root down to a category (through the first parents), each followed by U+F8FF, as the explorer's nodes give them. */
        String browsePath(ICategory c) {
            String s = "";
            // Climbs through each category's first parent until one with no parents, the root.
            for (ICategory x = c; x != null; x = x.getParents().isEmpty() ? null : (ICategory) x.getParents().values().iterator().next()) {
                // Prepending puts the root first, e.g. for A under root R the result is path(R),
                // U+F8FF, path(A), U+F8FF.
                s = path(x) + '\uF8FF' + s;
            }
            return s;
        }
    }
}
