package trigo_content.view;

import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.db.String1DProcessor;
import austin.gendb.GenCtgCtrPartTable;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.util.StringUtils;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.SelectInputCtrl;

import java.io.Writer;

import javax.servlet.http.HttpServletRequest;

import trigo_content.controls.CatalogCtrls;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;
import trigo_rendering.common.StandAloneWidget;

/**
 * The category data entry screen (widget content/CategoryDataEntryScreen): the categories of a
 * hierarchy whose name or display value matches a search ("*" any text), each with its paths and a
 * link to its attributes. The hierarchy is the one the page was opened on (ctr_id) or one chosen;
 * opened to view a category (doit view_category, category_id), it shows that category's values,
 * each attribute with its options menu. Asked for a new category (doit new_category), it hands on
 * to the category attribute page.
 */
public class CategoryDataEntryScreen extends StandAloneWidget {

    /**
     * -1 means no hierarchy is chosen; render then shows only the search form.
     */
    private int treeId = -1;
    /**
     * An empty search gives the pattern "%%", which lists every category of the hierarchy.
     */
    private String search = "";
    /**
     * -1 lists the search results; 0 or more shows that one category's values instead.
     */
    private int categoryId = -1;
    /**
     * Kept for render, which hands it to CategoryNodeView.
     */
    private HttpServletRequest request;

    public CategoryDataEntryScreen(AustinContext ctx, String type, String name) {
        super(ctx, type, name);
    }

    /** The screen as the widget test page shows it: on the primary hierarchy of the first catalog (by name). */
    public static CategoryDataEntryScreen onFirstCatalog(AustinContext ctx, String type, String name) throws Exception {
        CategoryDataEntryScreen w = new CategoryDataEntryScreen(ctx, type, name);
        ICatalog[] catalogs = ctx.getCatalogMgr().getCatalogs();
        // With no catalogs, or a first catalog without a primary hierarchy, treeId stays -1.
        ICategoryTree tree = catalogs.length == 0 ? null : catalogs[0].getPrimaryCategoryTree();
        if (tree != null) w.treeId = tree.getId();
        return w;
    }

    public void plug(HttpServletRequest request, Writer out) throws Exception {
        // A new-category request is forwarded to the attribute page before anything is read or
        // rendered.
        if (CategoryNodeView.DOIT_NEW_CATEGORY.equals(request.getParameter("doit"))) {
            // a new category (of the explorers' Add Category) is entered on the category attribute page, below add_parent_id
            ctx.getGUIContext().setJSPForwardParam("doit", CategoryNodeView.DOIT_NEW_CATEGORY);
            for (String p : new String[] {"ctr_id", "add_parent_id", "version_id"}) {
                // A missing or non-numeric parameter is forwarded as "-1".
                ctx.getGUIContext().setJSPForwardParam(p, "" + StringUtils.checkInt(request.getParameter(p), -1));
            }
            ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_ATTR));
            return;
        }
        this.request = request;
        // ctr_id and doit are read here only when the request's type is not this widget's id. Any
        // doit but view_category clears the category, back to the search list.
        if (!getUUID().equals(request.getParameter("type"))) {
            treeId = StringUtils.checkInt(request.getParameter("ctr_id"), treeId);
            boolean view = CategoryNodeView.DOIT_VIEW_CATEGORY.equals(request.getParameter("doit"));
            categoryId = view ? StringUtils.checkInt(request.getParameter("category_id"), -1) : -1;
        }
        super.plug(request, out);
    }

    protected void update(HttpServletRequest request) {
        // A missing or invalid ctr_id keeps the hierarchy already chosen.
        treeId = StringUtils.checkInt(request.getParameter("ctr_id"), treeId);
        search = StringUtils.checkString(request.getParameter("search_name")).trim();
        // Submitting the search always leaves the single-category view.
        categoryId = -1;
    }

    protected void render(StringBuffer b) throws Exception {
        SelectInputCtrl trees = CatalogCtrls.newDropDownCategoryTrees(ctx, "ctr_id", treeId);
        b.append(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_CATEGORY_DATA_ENTRY, "Search Categories", -1))
            .append("<table border=0 cellpadding=3><tr><td>Hierarchy</td><td>").append(trees).append("</td><td>Name</td><td>")
            .append("<input class='form' type=text name=search_name size=30 value='").append(StringUtils.escapeForHTML(search))
            .append("'></td><td><input type=submit value='Search'></td></tr></table>")
            .append(ctx.getGUIContext().getLook().endParagraph());
        if (treeId < 0) return;
        ICategoryTree tree = ctx.getCatalogMgr().getCategoryTreeById(treeId);
        if (categoryId >= 0) {
            CategoryNodeView v = new CategoryNodeView(ctx, request, tree, tree.getCategory(categoryId), null, new Form(ctx, getFormName()));
            v.setAttrOptions(true, false);
            // The category name is HTML-escaped before it goes into the heading.
            b.append(EntryNodeView.ATTR_OPTIONS_SCRIPTS).append(v.displayViewTable("Category "
                + StringUtils.escapeForHTML(tree.getCategory(categoryId).getPrettyName()), false, false)).append("<a href='")
                .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_ATTR)).append("?doit=").append(CategoryNodeView.DOIT_MODIFY)
                .append("&ctr_id=").append(treeId).append("&category_id=").append(categoryId).append("'>[edit]</a>");
            return;
        }
        // The search is escaped for LIKE first and only then is "*" turned into "%". Done in the
        // other order, the escaping would also escape the wildcards just added, and a literal "%"
        // or "_" in the search would act as a wildcard. Example: "ab*c" gives "%ab%c%".
        String pattern = "%" + StringUtils.replaceString(StringUtils.escapeSqlLike(search), "*", "%") + "%";
        // Both version arguments are CURRENT, so categories are matched as they are now.
        String[] ids = (String[]) QueryExec.getCategoryIdByDisplayNameQ(ctx, treeId, StringUtils.toSqlUpperCase(pattern),
            GenCtgCtrPartTable.CURRENT, GenCtgCtrPartTable.CURRENT).execute(String1DProcessor.inst());
        b.append("<table border=0 cellspacing=1 cellpadding=3 class='dataEntry'><tr><th>Category</th><th>Path</th><th></th></tr>");
        for (String id : ids) {
            // The query returns the ids as text.
            ICategory c = tree.getCategory(Integer.parseInt(id));
            StringBuffer paths = new StringBuffer();
            // Only the display path ([0]) is shown, one per line; the raw paths joined by "/" are
            // not used here.
            for (Object o : c.getFullDisplayPathsAndRawPathsSorted(ctx.getCategoryDisplayPathDelimiter(), "/")) {
                paths.append(StringUtils.escapeForHTML(((String[]) o)[0])).append("<br>");
            }
            b.append("<tr><td>").append(StringUtils.escapeForHTML(c.getPrettyName())).append("</td><td>").append(paths)
                .append("</td><td><a href='").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CATEGORY_ATTR)).append("?doit=")
                .append(CategoryNodeView.DOIT_MODIFY).append("&ctr_id=").append(treeId).append("&category_id=").append(id)
                .append("'>[edit]</a></td></tr>");
        }
        // The message follows the table, which has only its header row when nothing matched.
        b.append("</table>").append(ids.length == 0 ? "No categories found" : "");
    }
}
