/*
 * Serves the basic selection page: after the login and page-access checks, body rebuilds the
 * selection's item ids from each post, applies the doit action and writes the page. The id list
 * travels between posts only in the hidden selected_item_ids field, which body rewrites from the
 * list it built, so each add, remove or save works on the list the browser last showed. A saved
 * selection keeps its items as a rule of the form itm.itm_id in (...). A new selection's id, once
 * inserted, goes back into the form so that later saves update that row.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.SelectionTypeEnum;
import austin.gendb.GenCtgSelSelection;
import austin.gendb.GenCtgSelSelectionTable;
import austin.gendb.GenTable;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.ButtonList;
import austin.util.Checks;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.HttpJspBase;

import trigo_content.common.ItemDataSource;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.IItem;

/**
 * The basic (static) selection page: the items of a catalog a user chose, one at a time in the
 * catalog browser popup (cat_browse_select_popup, which hands its choice back through
 * window.dialogArguments) or checked in an item list (its save_as_static_selection_form), kept
 * under a name as a selection. doit: new (choose the catalog), edit and append (a saved
 * selection, append adding the items given), add and remove (an item_id), save.
 */
public class cat_browse_select extends HttpJspBase {

    /**
     * The page's resource id, used for its URL, title, current sub menu, thread registration and
     * paragraph heading.
     */
    static int subMenu = ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT;

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        JspFactory factory = JspFactory.getDefaultFactory();
        PageContext pageContext = factory.getPageContext(this, request, response, "", true, 8192, true);
        try {
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            AustinContext ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
            // Without a session context, or with an invalid login, the user is redirected to the
            // login page before anything is written.
            if (ctx == null || !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
                response.sendRedirect("/utils/enterLogin.jsp");
                return;
            }
            JspWriter out = pageContext.getOut();
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
            ctx.getGUIContext().setCurrentSubMenu(subMenu);
            // Whether body succeeds or throws, this finally cleans up the database context and
            // unregisters the thread registered just above.
            try {
                out.println("<html><head><title>" + ctx.getPageTitle(subMenu) + "</title>" + UtilBean.getHeadFont()
                    + "<script src=\"/js/tools.js\"></script>" + ctx.getGUIContext().getLook().getStyleSheet() + UtilBean.getAppFont(ctx)
                    + "</head><body bgcolor=\"" + ctx.getGUIContext().getLook().getMainCellBackGround() + "\">");
                // The page-view permission decides between an error message and the page body; the
                // html wrapper is written either way.
                if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.PAGE_OBJ_CAT_BROWSE_SELECT__view)) {
                    out.println(UtilBean.showError(ctx, "You do not have privilege to access this page."));
                } else {
                    body(ctx, new FuzaoRequest(request), out);
                }
                out.println("</body></html>");
            } finally {
                ctx.getDBContext().cleanUp();
                FuzaoThread.unregisterThread();
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the cleanup, goes to the JSP error handling,
            // and the page context is released in every case.
            pageContext.handlePageException(e);
        } finally {
            factory.releasePageContext(pageContext);
        }
    }

    /**
     * Reads the request into name, catalog, tree and ids, acts on doit, then writes either the
     * catalog chooser or the selection form. ids keeps its insertion order and holds no
     * duplicates.
     */
    private void body(AustinContext ctx, HttpServletRequest r, JspWriter out) throws Exception {
        String doit = StringUtils.checkString(r.getParameter("doit"), "");
        int selectionId = Checks.checkSelectionId(r.getParameter("selection_id"));
        String name = StringUtils.checkString(r.getParameter("selection_name"), "").trim();
        // The catalog id comes from catalog_id, or from ctg_id when catalog_id is absent.
        int catalogId = Checks.checkCatalogId(StringUtils.checkString(r.getParameter("catalog_id"), r.getParameter("ctg_id")));
        int treeId = StringUtils.checkInt(r.getParameter("category_tree_id"), -1);
        List<Integer> ids = new ArrayList<Integer>();
        // edit and append load the saved selection: its name, catalog and tree replace the posted
        // ones, and its current items start the id list.
        if ("edit".equals(doit) || "append".equals(doit)) {
            GenCtgSelSelection row = GenCtgSelSelectionTable.getById(ctx, selectionId);
            name = row.getName();
            catalogId = row.getCatalogId();
            treeId = row.getCategoryTreeId();
            for (int id : new ItemDataSource(ctx, ctx.getCatalogMgr().getSelection(ctx, selectionId)).getItemIdSource().getIds()) ids.add(id);
        }
        // Adds the posted ids in order, skipping duplicates. Each piece is read up to its first
        // underscore, so 12_x|7|7 yields 12 and 7. An empty field or a non-number gives -1 and is
        // skipped.
        for (String s : StringUtils.checkString(r.getParameter("selected_item_ids"), "").split("\\|")) {
            int id = StringUtils.checkInt(s.split("_")[0], -1);
            if (id >= 0 && !ids.contains(id)) ids.add(id);
        }
        int itemId = StringUtils.checkInt(r.getParameter("item_id"), -1);
        if ("add".equals(doit) && itemId >= 0 && !ids.contains(itemId)) ids.add(itemId);
        // The Integer cast makes remove drop the value itemId, not the element at that index. An
        // id not in the list leaves the list unchanged.
        if ("remove".equals(doit)) ids.remove((Integer) itemId);
        String url = Tools.getURL(ctx, subMenu);
        out.println(ctx.getGUIContext().getLook().startParagraph(subMenu, "Basic Item Selection", -1));
        out.println("This screen keeps the items of a catalog you choose, browsing its hierarchy, as a selection.<br>");
        out.println(ctx.getGUIContext().getLook().endParagraph());
        // With no valid catalog, the page only offers a catalog chooser that posts catalog_id back
        // to this page, and stops there.
        if (!Checks.isCatalogIdValid(catalogId)) {
            StringBuffer b = new StringBuffer("<form method=post name=browse_select_form action='" + url + "'>Catalog: <select name=catalog_id>");
            for (ICatalog c : ctx.getCatalogMgr().getCatalogs()) {
                b.append("<option value=").append(c.getId()).append(">").append(StringUtils.escapeForHTML(c.getName())).append("</option>");
            }
            out.println(b.append("</select> ").append(UtilBean.getSubmitButtonJS(ctx, "Next", "onclick='document.browse_select_form.submit();"
                + " return false'", true)).append("</form>"));
            return;
        }
        ICatalog catalog = ctx.getCatalogMgr().getCatalogById(catalogId);
        ICategoryTree tree = catalog.getPrimaryCategoryTree();
        // A tree id neither posted nor loaded falls back to the catalog's primary tree, when it
        // has one.
        if (treeId < 0 && tree != null) treeId = tree.getId();
        if ("save".equals(doit)) {
            // Save needs a name and at least one item. Otherwise the error shows, and the form
            // below still carries the posted values.
            if (name.length() == 0 || ids.isEmpty()) {
                out.println(UtilBean.showError(ctx, "Give the selection a name and choose at least one item."));
            } else {
                // An existing row is updated only when the selection id is valid and its row is
                // found. Otherwise a new static, visible selection is made in the catalog's object
                // group.
                GenCtgSelSelection row = Checks.isSelectionIdValid(selectionId) ? GenCtgSelSelectionTable.getById(ctx, selectionId) : null;
                boolean saved = row != null;
                if (!saved) {
                    row = new GenCtgSelSelection();
                    // The assignment also sets the local selectionId. The preview link and the
                    // hidden selection_id field then carry the new id, so the next save updates
                    // the row instead of inserting again.
                    row.setSelectionId(selectionId = GenTable.nextId(ctx));
                    row.setCompanyId(ctx.getCompanyId());
                    row.setType(SelectionTypeEnum.STATICSELECTION_ENUM.db);
                    row.setHidden(SelectionTypeEnum.VISIBLESELECTION_ENUM.db);
                    row.setObjectGroupId(catalog.getObjectGroupId());
                }
                // The in-list starts with -1 so it always has a first element: ids 5 and 9 give
                // the rule itm.itm_id in (-1, 5, 9).
                StringBuffer in = new StringBuffer("-1");
                for (int id : ids) in.append(", ").append(id);
                row.setCatalogId(catalogId);
                row.setCategoryTreeId(treeId);
                row.setName(name);
                row.setRule("itm.itm_id in (" + in + ")");
                if (saved) {
                    GenCtgSelSelectionTable.update(ctx, row);
                } else {
                    GenCtgSelSelectionTable.insert(ctx, row);
                }
                out.println(UtilBean.showResult(ctx, "The selection '" + StringUtils.escapeForHTML(name) + "' was saved with " + ids.size()
                    + " item(s). <a href='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_PREVIEW_SELECT) + "?selection_id=" + selectionId
                    + "'>Preview it</a>"));
            }
        }
        // idList joins the ids with | in list order, such as 3|8, for the hidden selected_item_ids
        // field that the next post parses back.
        StringBuffer idList = new StringBuffer();
        TableBean tb = new TableBean(null, ctx, subMenu, "The items of the selection (catalog " + StringUtils.escapeForHTML(catalog.getName()) + ")",
            2, new String[] {"Item", ""}, null, "");
        tb.setMsgIfEmpty("No item chosen yet.");
        for (int id : ids) {
            // An id with no item in this catalog is listed by its number instead of its primary
            // key.
            IItem item = catalog.getItemById(id);
            idList.append(idList.length() == 0 ? "" : "|").append(id);
            tb.addRow(new String[] {item == null ? "" + id : StringUtils.escapeForHTML(item.getPrimaryKey()),
                "<a href='#' onclick='submit_browse_select(\"remove\", " + id + "); return false'>remove</a>"});
        }
        // submit_browse_select posts the form with an action and, for remove or add, an item id.
        // open_catalog_browser opens the browser popup for this catalog and hands it the hidden
        // item_name and item_id fields; item_name's onchange submits add.
        out.println("<script language='JavaScript'>\nfunction submit_browse_select(doit, itemId) {\n    var f = document.browse_select_form;\n"
            + "    f.doit.value = doit;\n    if (itemId != null) f.item_id.value = itemId;\n    f.submit();\n}\n"
            + "function open_catalog_browser() {\n    var f = document.browse_select_form;\n    var args = new Array();\n"
            + "    args['form_name_handle'] = f.item_name;\n    args['form_value_handle'] = f.item_id;\n    window.showModalDialog('"
            + Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT_POPUP) + "?catalog_id=" + catalogId
            + "', args, 'dialogHeight:600px; dialogWidth:500px; resizable:yes');\n}\n</script>");
        // These hidden fields carry the page state between posts; doit and item_id stay empty
        // until the script fills them.
        out.println("<form method=post name=browse_select_form action='" + url + "'><input type=hidden name=doit>"
            + "<input type=hidden name=selection_id value=" + selectionId + "><input type=hidden name=catalog_id value=" + catalogId + ">"
            + "<input type=hidden name=category_tree_id value=" + treeId + "><input type=hidden name=selected_item_ids value='" + idList + "'>"
            + "<input type=hidden name=item_id><input type=hidden name=item_name onchange='submit_browse_select(\"add\")'>"
            + "<b>Selection name:</b> <input type=text name=selection_name size=30 value=\"" + StringUtils.escapeForHTML(name) + "\"><br><br>"
            + tb.displayTable() + "</form>");
        // The buttons sit outside the form and act on it only through the script functions above.
        ButtonList buttons = new ButtonList();
        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), "Add an item",
            "onclick='open_catalog_browser(); return false'", true));
        buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), "Save",
            "onclick='submit_browse_select(\"save\"); return false'", true));
        out.println(buttons.display());
    }
}
