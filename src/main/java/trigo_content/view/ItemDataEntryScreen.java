/*
 * Keeps a list of items of one catalog in the widget's fields and shows one of them at a time, at
 * index current, as inputs for the nodes of the catalog's default item-edit view. plug records the
 * request and, when the posted type is not this widget's UUID, opens the screen afresh from the
 * web action's parameters (or the test ones), filling catalog, the category and the items. Each
 * post of the widget's own form carries de_action, which update reads: the values entered are
 * first set on the item shown, then it is saved, deleted, a new item is added, another one is
 * selected, or a search replaces the list. render then draws the catalog title, the last message
 * or errors, and the search form or the item's table with its buttons.
 */
package trigo_content.view;

import austin.context.AustinContext;
import austin.enum_.gen.CatalogViewEnum;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.SearchPredicateEnum;
import austin.enum_.gen.UsageReportDataTypeEnum;
import austin.event.Enqueue;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.screen.Search;
import austin.util.StringUtils;
import austin.web.webactions.gen.AddItemInDataEntryScreenWA;
import austin.web.webactions.gen.ModifyItemInDataEntryScreenWA;
import austin.web.webactions.gen.ModifyItemsInDataEntryScreenWA;
import austin.web.webactions.gen.SearchCatalogInDataEntryScreenWA;
import austin.web.webobjects.Form;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import trigo_content.common.Catalog;
import trigo_content.common.EntireCatalogSelection;
import trigo_content.common.ItemDataSource;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.ICtgView;
import trigo_content.interfaces.IItem;
import trigo_element.interfaces.INode;

/**
 * The item data entry screen (widget content/ItemDataEntryScreen of item_data_entry): items of a
 * catalog, one shown at a time with the values of the nodes of its view as inputs, opened by the
 * web actions that add items, modify items or search a catalog by example. Its form (posting to the
 * renderer) saves the item shown (checked against its spec: the errors are shown and the values
 * kept), deletes it, adds another one or moves to another item; a search by example finds the
 * items whose values contain those entered.
 */
public class ItemDataEntryScreen extends trigo_rendering.common.StandAloneWidget {

    /**
     * Null when the opening parameters name no catalog; render then shows only "No catalog.".
     */
    private ICatalog catalog;
    private int treeId = -1;
    private int categoryId = -1;
    /**
     * Items not yet saved have negative ids and are listed as "(new item)".
     */
    private final List<IItem> items = new ArrayList<IItem>();
    /**
     * Index into items; update clamps it to 0..size-1 after every action, and it stays 0 when the
     * list is empty.
     */
    private int current;
    /**
     * True while the search-by-example form is shown; a search run sets it back to false so the
     * found items are shown.
     */
    private boolean search;
    /**
     * The errors of the last save, cleared on each update; render lists them and marks them as
     * invalid attributes.
     */
    private List errors = new ArrayList();
    private String message = "";
    /**
     * Kept so render can hand it to the ItemNodeView it builds.
     */
    private HttpServletRequest request;
    /** The parameters a type of the widget test page opens the screen with, in place of the page's (null: the page's). */
    private Map<String, String> testParams;

    /**
     * The screen starts empty; it is filled by open when plug sees a request not posted by its own
     * form.
     */
    public ItemDataEntryScreen(AustinContext ctx, String type, String name) {
        super(ctx, type, name);
    }

    /**
     * The screen as the widget test page shows it, on the first catalog (by name): its first item or
     * all its items (doit of ModifyItemInDataEntryScreenWA or ModifyItemsInDataEntryScreenWA), or a
     * search by example (SearchCatalogInDataEntryScreenWA).
     */
    public static ItemDataEntryScreen onFirstCatalog(AustinContext ctx, String type, String name, String doit) throws Exception {
        // Without a catalog, only doit is set, so open finds no catalog_id and the screen renders
        // "No catalog.".
        ItemDataEntryScreen w = new ItemDataEntryScreen(ctx, type, name);
        w.testParams = new HashMap<String, String>();
        w.testParams.put("doit", doit);
        ICatalog[] catalogs = ctx.getCatalogMgr().getCatalogs();
        if (catalogs.length == 0) return w;
        // The ids of every item of the first catalog; the first is used for a single-item open and
        // all of them for a multi-item open.
        int[] ids = new ItemDataSource(ctx, new EntireCatalogSelection(ctx, catalogs[0])).getItemIdSource().getIds();
        w.testParams.put("catalog_id", "" + catalogs[0].getId());
        w.testParams.put("item_id", ids.length == 0 ? "-1" : "" + ids[0]);
        // Arrays.toString gives "[4, 7, 9]"; removing the brackets and spaces leaves "4,7,9",
        // which open splits on '|' or ','.
        w.testParams.put("item_ids", java.util.Arrays.toString(ids).replaceAll("[\\[\\] ]", ""));
        return w;
    }

    public void plug(HttpServletRequest request, Writer out) throws Exception {
        this.request = request;
        // The parameter lookup passed to open is the test map when the test page built the widget,
        // otherwise the request itself; a post of the widget's own form carries its UUID as type
        // and so keeps the current items.
        if (!getUUID().equals(request.getParameter("type"))) open(testParams != null ? testParams::get : request::getParameter);
        super.plug(request, out);
    }

    /** Takes the items the opening web action names (r gives its parameters). */
    private void open(Function<String, String> r) throws Exception {
        // Each branch below resets the item list, so a doit matching none of them leaves the
        // screen with no items unless it is the search one.
        String doit = StringUtils.checkString(r.apply("doit"));
        // version_id takes precedence, then ctg_version, then Catalog.CURRENT when neither parses.
        int version = StringUtils.checkInt(r.apply("version_id"), StringUtils.checkInt(r.apply("ctg_version"), Catalog.CURRENT));
        int catalogId = StringUtils.checkInt(r.apply("catalog_id"), -1);
        // The catalog is read at the requested version.
        catalog = catalogId < 0 ? null : ctx.getCatalogMgr().getCatalogByIdVersion(catalogId, version);
        treeId = StringUtils.checkInt(r.apply("category_tree_id"), -1);
        categoryId = StringUtils.checkInt(r.apply("category_id"), -1);
        items.clear();
        if (doit.equals(AddItemInDataEntryScreenWA.DOIT)) {
            // Adds count new items, at least one: a missing or zero count gives 1, a count of 3
            // gives 3 blank items.
            for (int i = Math.max(1, StringUtils.checkInt(r.apply("count"), 1)); i > 0; i--) items.add(newItem());
        } else if (doit.equals(ModifyItemsInDataEntryScreenWA.DOIT)) {
            // Ids that do not parse become -1 and add skips them, as it does ids of items the
            // catalog does not return.
            for (String id : StringUtils.checkString(r.apply("item_ids")).split("[|,]")) add(StringUtils.checkInt(id, -1));
        } else if (doit.equals(ModifyItemInDataEntryScreenWA.DOIT)) {
            add(StringUtils.checkInt(r.apply("item_id"), -1));
        }
        // A search open leaves the list empty until the search is run.
        search = doit.equals(SearchCatalogInDataEntryScreenWA.DOIT);
    }

    private void add(int itemId) throws Exception {
        // A negative id is not looked up, so an open with no item id leaves the list unchanged.
        IItem item = itemId < 0 ? null : catalog.getItemById(itemId);
        if (item != null) items.add(item);
    }

    /** A new item of the catalog, in the category the screen was opened in, with the spec's default values. */
    private IItem newItem() throws Exception {
        // Each new item is placed in the category the screen was opened in when both the hierarchy
        // and the category were given, then filled with default values by EntryPopulator.
        IItem item = catalog.newItem();
        ICategoryTree tree = treeId < 0 ? null : catalog.getCategoryTree(treeId);
        if (tree != null && categoryId >= 0) item.addToCategoryMapAndCCMCategories(tree.getCategory(categoryId));
        new trigo_element.common.EntryPopulator(ctx, false, false, false, false, true).populateEntry(item, null);
        return item;
    }

    private ICtgView view() throws Exception {
        // The catalog's default item-edit view; the search form, the shown table and the node list
        // of the search all use it.
        return ctx.getCtgViewMgr().getDefault(catalog, CatalogViewEnum.ITEM_EDIT_ENUM);
    }

    protected void update(HttpServletRequest r) throws Exception {
        String action = StringUtils.checkString(r.getParameter("de_action"));
        errors = new ArrayList();
        message = "";
        // A search returns before the values are applied to the current item, so it does not
        // change that item.
        if (action.equals("search")) {
            runSearch(r);
            return;
        }
        IItem item = items.isEmpty() ? null : items.get(current);
        // The posted values are set on the item shown before any action runs, so values typed
        // before clicking Add Item or another item's link stay on that item object; read-only
        // catalogs take none.
        if (item != null && catalog.isModifiable()) EntryNodeView.setAttributeValues(item, r, ctx, -1, null, null, false, view());
        if (action.equals("save") && item != null) {
            try {
                // A failing validation is turned into a single error string and logged, so the
                // save is skipped and the error is shown like the others.
                errors = item.validate(ctx);
            } catch (Exception e) {
                errors.add(e.toString());
                austin.logger.Logger.getLogger("trigo_content.ItemDataEntryScreen").error("Error saving item.", e);
            }
            if (errors.isEmpty()) {
                // Taken before write, so the event and message tell whether this save created the
                // item.
                boolean isNew = item.getId() < 0;
                write(item, false);
                Enqueue.enQueueItem(ctx, isNew ? UsageReportDataTypeEnum.ITEM_ADDED_ENUM : UsageReportDataTypeEnum.ITEM_MODIFIED_ENUM,
                    item);
                message = "Item " + item.getPrimaryKey() + (isNew ? " was added." : " was saved.");
            }
        } else if (action.equals("delete") && item != null) {
            // The deleted item is removed from the list afterwards; the clamp below then moves
            // current back when the last one was removed, e.g. 3 items with current 2 leave 2
            // items and current 1.
            write(item, true);
            Enqueue.enQueueItem(ctx, UsageReportDataTypeEnum.ITEM_DELETED_ENUM, item);
            message = "Item " + item.getPrimaryKey() + " was deleted.";
            items.remove(current);
        } else if (action.equals("add")) {
            items.add(newItem());
            // The new item becomes the one shown.
            current = items.size() - 1;
        } else if (action.equals("goto")) {
            // A de_index that does not parse keeps the current index; one out of range is clamped
            // below.
            current = StringUtils.checkInt(r.getParameter("de_index"), current);
        }
        // With an empty list, min gives -1 and max brings it back to 0, so render does not read
        // items at that index.
        current = Math.max(0, Math.min(current, items.size() - 1));
    }

    private void write(IItem item, boolean delete) throws Exception {
        // Each save or delete runs in its own transaction: committed on success, rolled back and
        // rethrown on failure so update stops there.
        ctx.getDBContext().useTransaction(true);
        try {
            if (delete) item.delete();
            else item.save();
            ctx.getDBContext().commit();
        } catch (Exception e) {
            ctx.getDBContext().rollback();
            throw e;
        }
    }

    /** The items whose values contain the values entered (node_&lt;id&gt;), every one entered. */
    private void runSearch(HttpServletRequest r) throws Exception {
        List<Object[]> conditions = new ArrayList<Object[]>();
        for (Object o : nodes()) {
            INode n = (INode) o;
            // A value is read for each leaf node under EntryNodeView.NODE_PREFIX plus the node id;
            // blank values add no condition.
            String v = StringUtils.checkString(r.getParameter(EntryNodeView.NODE_PREFIX + n.getId())).trim();
            if (v.length() > 0) conditions.add(new Object[] {n.getId(), n.getAttrType(), Boolean.FALSE, SearchPredicateEnum.CONTAINS_ENUM, v});
        }
        Search s = new Search();
        s.buildSelectQuery(ctx, conditions);
        // The query built by Search becomes a dynamic selection of the catalog, whose item ids are
        // then loaded one by one through add.
        ItemDataSource found = new ItemDataSource(ctx, ctx.getCatalogMgr().buildDynamicSelection(ctx, catalog, "search by example",
            s.getTranslatedRule()));
        items.clear();
        for (int id : found.getItemIdSource().getIds()) add(id);
        // The list is replaced by the found items, the first one shown and the form switched back
        // from search to items.
        current = 0;
        search = false;
        message = items.size() + " item(s) found.";
    }

    private List nodes() throws Exception {
        List<INode> nodes = new ArrayList<INode>();
        List all = view().getNodes();
        for (Object o : all) {
            INode n = (INode) o;
            // Only leaf nodes below the root are searched, as ItemNodeView.nodes selects them for
            // display.
            if (n.getParent() != null && n.getChildren().isEmpty()) nodes.add(n);
        }
        return nodes;
    }

    private String button(String text, String action) {
        // The button's script writes the action into the hidden de_action field and submits the
        // widget's form, which update then reads.
        return UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_COMMIT_BUTTON), text, "onClick=\"var f = document."
            + getFormName() + "; f.de_action.value = '" + action + "'; f.submit(); return false\"", true);
    }

    protected void render(StringBuffer b) throws Exception {
        if (catalog == null) {
            b.append("No catalog.");
            return;
        }
        // Filled by the buttons' and item links' scripts before the form is submitted.
        b.append("<input type=hidden name=de_action><input type=hidden name=de_index>");
        b.append(ctx.getGUIContext().getLook().startParagraph(ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY, "Catalog "
            + StringUtils.escapeForHTML(catalog.getName()) + (search ? ": Search by Example" : ": Items"), -1));
        if (message.length() > 0) b.append(UtilBean.showResult(ctx, StringUtils.escapeForHTML(message)));
        if (!errors.isEmpty()) {
            b.append(UtilBean.showError(ctx, "The item was not saved: " + ItemAction.renderAllErrors(ctx, errors).replace("\n", "<br>")));
        }
        ICtgView view = view();
        // The attribute-search link is offered only for a view with a non-negative id.
        if (view.getId() >= 0) {
            b.append("<a href='#' onclick=\"showModalDialog('").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_DATA_ENTRY_VIEW_SEARCH))
                .append("?viewId=").append(view.getId()).append("&containerType=").append(ContainerTypeEnum.CATALOG_ENUM.db)
                .append("', {opener: window}, 'dialogWidth:700px; dialogHeight:500px'); return false\">[find an attribute]</a><br>");
        }
        if (search) {
            // A fresh unsaved item gives the empty inputs of the search form; it is never added to
            // the list.
            IItem example = catalog.newItem();
            b.append(new ItemNodeView(ctx, request, example, "", view, new Form(ctx, getFormName())).displayViewTable(
                "Enter values the items' values contain:", true, false, null, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY, request, null));
            b.append(button("Search", "search"));
        } else if (items.isEmpty()) {
            b.append("No item.<br>");
        } else {
            b.append("<table border=0 cellpadding=2><tr>");
            for (int i = 0; i < items.size(); i++) {
                // Each link sets de_action to goto and de_index to the item's position; the
                // current item's link is bold.
                String key = items.get(i).getId() < 0 ? "(new item)" : items.get(i).getDisplayName();
                b.append("<td>").append(i == current ? "<b>" : "").append("<a href='#' onclick=\"var f = document.").append(getFormName())
                    .append("; f.de_action.value = 'goto'; f.de_index.value = ").append(i).append("; f.submit(); return false\">")
                    .append(StringUtils.escapeForHTML(key)).append("</a>").append(i == current ? "</b>" : "").append("</td>");
            }
            b.append("</tr></table>");
            IItem item = items.get(current);
            ItemNodeView v = new ItemNodeView(ctx, request, item, "", view, new Form(ctx, getFormName()));
            // The errors of the last save mark the invalid attributes in the table.
            v.setInvalidAttribs(errors);
            v.setAttrOptions(true, catalog.isModifiable());
            b.append(EntryNodeView.ATTR_OPTIONS_SCRIPTS);
            b.append(v.displayViewTable(item.getId() < 0 ? "New item" : "Item " + StringUtils.escapeForHTML(item.getPrimaryKey()),
                catalog.isModifiable(), false, null, ResourceList.PAGE_OBJ_ITEM_DATA_ENTRY, request, null));
            // Save, Add Item and Delete appear only for a modifiable catalog, and Delete only for
            // an item already saved.
            if (catalog.isModifiable()) {
                b.append(button("Save", "save")).append(' ').append(button("Add Item", "add"));
                if (item.getId() >= 0) b.append(' ').append(button("Delete", "delete"));
            }
        }
        b.append(ctx.getGUIContext().getLook().endParagraph());
    }
}
