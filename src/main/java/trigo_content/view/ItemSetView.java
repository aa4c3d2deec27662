/*
 * Renders catalog item lists as HTML strings appended to caller-supplied buffers: paged item
 * tables, the hidden forms the pages' scripts submit, action buttons chosen from the caller's
 * permissions, and bulk edit, clone and add forms. table and pages do the paging, and both read
 * the start row from the same request parameter that the page links post back. list joins them
 * with the action forms for the main and selection lists. bulk builds the one-row-per-item form
 * behind the three bulk entry points. Input names in bulk forms get the rN_ prefix, so a posted
 * field maps back to its row.
 */
package trigo_content.view;

import austin.context.AustinContext;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.StringUtils;
import austin.web.webactions.gen.AddItemInDataEntryScreenWA;
import austin.web.webactions.gen.AddItemWA;
import austin.web.webactions.gen.ModifyItemsInDataEntryScreenWA;
import austin.web.webactions.gen.ViewItemDiffsWA;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import trigo_content.common.ItemDataSource;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.IItem;
import trigo_content.interfaces.ISelection;
import trigo_element.interfaces.INode;

/**
 * A list of items of a data source, a page at a time (repaginate_start_at_row, from 0): a checkbox
 * (itm_chkbox) per item, its key and the values of its first attributes, with the forms the item
 * list pages' scripts post (action_items_form, view_edit_item_form, category_tree_id_form,
 * bulk_edit_item_form) and the buttons of the actions allowed.
 */
public class ItemSetView {

    /**
     * Caps the attribute columns of a list table; bulk forms are not capped.
     */
    private static final int ATTRIBUTE_COLUMNS = 5;

    /** The items shown on a page of a catalog's lists (setting items_per_page, 20 by default). */
    public static int getPageSize(AustinContext ctx, ICatalog catalog) {
        // An unparseable or non-positive setting falls back to 20.
        int n = StringUtils.checkInt(Configuration.getValue("items_per_page", "20"), 20);
        return n > 0 ? n : 20;
    }

    /** The leaf attributes of the catalog's spec shown as columns. */
    private static List<INode> columns(ICatalog catalog) {
        List<INode> nodes = new ArrayList<INode>();
        for (Object o : catalog.getSpec().getNodes()) {
            INode n = (INode) o;
            // Only leaf nodes under a parent count, taken in spec order until five are found.
            if (n.getParent() != null && n.getChildren().isEmpty() && nodes.size() < ATTRIBUTE_COLUMNS) nodes.add(n);
        }
        return nodes;
    }

    private static int start(HttpServletRequest request, int size) {
        int start = Math.max(0, StringUtils.checkInt(request.getParameter("repaginate_start_at_row"), 0));
        // The value "1" is read as the first page, row 0; start > 0 guarantees the parameter is
        // present here.
        if (start > 0 && request.getParameter("repaginate_start_at_row").equals("1")) start = 0;
        // A start past the end resets to 0; for example 15 items with start 20 shows the first
        // page.
        return start >= size ? 0 : start;
    }

    /**
     * The table of a page of the items, checkboxes when withBoxes; its rows link to the items when
     * linked, and to their differences with another version of the catalog (compareTo, -1: none).
     */
    private static String table(AustinContext ctx, HttpServletRequest request, ICatalog catalog, ItemDataSource items, int subMenu,
            String title, boolean withBoxes, boolean linked, int compareTo) throws Exception {
        List<INode> cols = columns(catalog);
        // Column 0 holds the checkbox, 1 the item name and 2 onward the attributes; a diff column
        // is added last when comparing. For example 5 attributes with a comparison give 8 columns.
        String[] headers = new String[cols.size() + (compareTo < 0 ? 2 : 3)];
        headers[0] = "";
        headers[1] = "Item";
        if (compareTo >= 0) headers[headers.length - 1] = "";
        for (int i = 0; i < cols.size(); i++) headers[i + 2] = StringUtils.escapeForHTML(cols.get(i).getEntryNodeDisplayName(ctx));
        TableBean tb = new TableBean(null, ctx, subMenu, title, headers.length, headers, null, "");
        tb.dontSort();
        int size = getPageSize(ctx, catalog);
        // Fetches at most one page of ids, starting at the row the request asks for.
        for (int id : items.getIds(start(request, items.size()), size)) {
            IItem item = catalog.getItemById(id);
            String[] row = new String[headers.length];
            if (compareTo >= 0) row[headers.length - 1] = new ViewItemDiffsWA(ctx, id, catalog.getVersionId(), compareTo).getSubmit("Differences");
            row[0] = withBoxes ? "<input type=checkbox name=itm_chkbox value='" + id + "'>" : "";
            String name = StringUtils.escapeForHTML(item.getDisplayName());
            row[1] = linked ? "<a href='#' onclick=\"submit_edit_view_item_form('modify_item', " + id + ", " + catalog.getVersionId()
                + "); return false\">" + name + "</a>" : name;
            for (int i = 0; i < cols.size(); i++) {
                List v = item.getValues(cols.get(i).getId());
                // Only the first value of a multi-valued attribute is shown; an empty list gives
                // an empty cell.
                row[i + 2] = v.isEmpty() ? "" : StringUtils.escapeForHTML(String.valueOf(v.get(0)));
            }
            tb.addRow(row);
        }
        // Named itm_list_form so the page scripts can find the itm_chkbox boxes inside it.
        return "<form name=itm_list_form onsubmit='return true'>" + tb.displayTable() + "</form>";
    }

    /** The links to the other pages of the list, posting the page's parameters again. */
    private static String pages(AustinContext ctx, HttpServletRequest request, ICatalog catalog, int subMenu, int size, String params) {
        int perPage = getPageSize(ctx, catalog);
        // No paging links when everything fits on one page.
        if (size <= perPage) return "";
        StringBuffer b = new StringBuffer("<form method=post name=repaginate_form action='").append(Tools.getURL(ctx, subMenu)).append("'>")
            .append(params).append("<input type=hidden name=repaginate_start_at_row>").append(new BackLink(request).getIntoForm())
            .append("</form>Pages: ");
        // One link per page, each posting the row where its page starts; for example 45 items at
        // 20 per page give links 1, 2 and 3, starting at 0, 20 and 40.
        for (int p = 0; p * perPage < size; p++) {
            b.append("<a href='#' onclick='var f = document.repaginate_form; f.repaginate_start_at_row.value = ").append(p * perPage)
                .append("; f.submit(); return false'>").append(p + 1).append("</a> ");
        }
        return b.toString();
    }

    /**
     * Writes the list of the items to list and its forms and scripts to script; params are the
     * hidden fields that bring the list back (paging posts them), header gets the list's script; with
     * a hierarchy, the checked items may be saved as a basic selection.
     * bulk adds the bulk edit, clone and add buttons (else only the add forms, for the page's own add
     * button); compare links each item to its differences
     * with the catalog at versionId.
     */
    public static void displayItemListAttributes(HttpServletRequest request, ICatalog catalog, ICategoryTree tree, AustinContext ctx,
            ItemDataSource items, ISelection selection, int subMenu, String title, boolean canView, boolean canEdit, boolean canDelete,
            boolean canCategorize, boolean bulk, boolean compare, int versionId, ICategory category, ButtonList buttons, StringBuffer list,
            StringBuffer script, StringBuffer params, StringBuffer header) throws Exception {
        // compare off is passed as -1, which table and list read as no comparison column.
        list(request, catalog, tree, ctx, items, subMenu, title, canView, canEdit, canDelete, canCategorize, bulk, compare ? versionId : -1,
            category, buttons, list, script, params, header, false);
    }

    /**
     * The list of the items of a selection (cat_preview_select): as displayItemListAttributes, with
     * the bulk buttons when the items may be modified; its edit button runs the page's own function
     * (item ids -1: those checked), so the action's form comes with the list, before the page's script.
     */
    public static void displaySelectionListAttributes(HttpServletRequest request, ICatalog catalog, AustinContext ctx, ItemDataSource items,
            ISelection selection, int subMenu, String title, boolean canView, boolean canEdit, boolean canDelete, ButtonList buttons,
            StringBuffer pageLinks, StringBuffer list, StringBuffer params, StringBuffer header) throws Exception {
        // The script buffer receives pageLinks. canEdit also serves as canCategorize and bulk, and
        // selectionList is true, which selects the selection-list variants in list.
        list(request, catalog, catalog.getPrimaryCategoryTree(), ctx, items, subMenu, title, canView, canEdit, canDelete, canEdit, canEdit, -1,
            null, buttons, list, pageLinks, params, header, true);
    }

    private static void list(HttpServletRequest request, ICatalog catalog, ICategoryTree tree, AustinContext ctx, ItemDataSource items,
            int subMenu, String title, boolean canView, boolean canEdit, boolean canDelete, boolean canCategorize, boolean bulk, int compareTo,
            ICategory category, ButtonList buttons, StringBuffer list, StringBuffer script, StringBuffer params, StringBuffer header,
            boolean selectionList) throws Exception {
        // Checkboxes are always drawn; names link to the item only with view rights.
        list.append(table(ctx, request, catalog, items, subMenu, title, true, canView, compareTo));
        list.append(pages(ctx, request, catalog, subMenu, items.size(), params.toString()));
        // The back link returns to this page with the same parameters, and the item and bulk forms
        // below carry it.
        BackLink back = new BackLink(request).addNewLink(Tools.getURL(ctx, subMenu), ctx.getPageTitle(subMenu), params.toString());
        // -1 stands for no hierarchy in the hidden fields and script arguments.
        int treeId = tree == null ? -1 : tree.getId();
        script.append("<form method=post name=action_items_form action='").append(Tools.getURL(ctx, subMenu)).append("'>")
            .append(params).append("<input type=hidden name=action_doit><input type=hidden name=pipe_delim_item_ids value=''>")
            .append("<input type=hidden name=catalog_id value=").append(catalog.getId()).append(">")
            .append("<input type=hidden name=version_id value=").append(catalog.getVersionId()).append(">")
            .append("<input type=hidden name=category_tree_id value=").append(treeId).append(">")
            .append("<input type=hidden name=category_id_list value=''>").append(new BackLink(request).getIntoForm()).append("</form>\n");
        script.append("<form method=post name=view_edit_item_form action='").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_ADD_MOD_ITEM))
            .append("'><input type=hidden name=doit><input type=hidden name=item_id><input type=hidden name=version_id>")
            .append("<input type=hidden name=catalog_id value=").append(catalog.getId()).append(">")
            .append("<input type=hidden name=ctr_id value=").append(treeId).append(">")
            .append("<input type=hidden name=selected_category value=").append(category == null ? -1 : category.getId()).append(">")
            .append(back.getIntoForm()).append("</form>\n");
        // A hidden select of every hierarchy, with the current one preselected, for the page
        // scripts to read.
        script.append("<form name=category_tree_id_form><select name=category_tree_id style='display:none'>");
        for (Object o : catalog.getCategoryTreeList()) {
            ICategoryTree t = (ICategoryTree) o;
            script.append("<option value='").append(t.getId()).append("'").append(t.getId() == treeId ? " selected" : "").append(">")
                .append(StringUtils.escapeForHTML(t.getName())).append("</option>");
        }
        script.append("</select></form>\n");
        script.append("<form method=post name=bulk_edit_item_form action='").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_BULK_EDIT))
            .append("'><input type=hidden name=doit><input type=hidden name=pipe_delim_item_ids><input type=hidden name=items_to_add>")
            .append("<input type=hidden name=catalog_id value=").append(catalog.getId()).append(">").append(back.getIntoForm()).append("</form>\n");
        int categoryId = category == null ? -1 : category.getId();
        // The selection-list edit button passes -1 as the item ids and orders its arguments
        // differently from the other edit button. Its action form is appended to list, not after
        // the buttons.
        if (canEdit && selectionList) {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), "edit the checked items",
                "onClick=\"modifyitemsindataentryscreen_webaction(document.modifyitemsindataentryscreen_webaction_form, '" + catalog.getId()
                    + "', -1, '" + catalog.getVersionId() + "', '" + treeId + "', '" + categoryId + "'); return false\"", true));
            list.append(ModifyItemsInDataEntryScreenWA.getFormAndJS(ctx, back));
        } else if (canEdit) {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), "edit the checked items",
                "onClick=\"var ids = check_selected_items(); if (ids != '') modifyitemsindataentryscreen_webaction("
                    + "document.modifyitemsindataentryscreen_webaction_form, '" + catalog.getId() + "', '" + treeId + "', '"
                    + categoryId + "', '" + catalog.getVersionId() + "', ids); return false\"", true));
            buttons.addFormOrJsAfterButtons(ModifyItemsInDataEntryScreenWA.getFormAndJS(ctx, back));
        }
        if (compareTo >= 0) buttons.addFormOrJsAfterButtons(ViewItemDiffsWA.getFormAndJS(ctx, back));
        // The bulk buttons appear only when the catalog is modifiable; otherwise a non-selection
        // list still gets the add action forms.
        if (bulk && catalog.isModifiable()) {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), "Bulk Edit",
                "onClick='submit_bulk_edit_items_form(); return false'", true));
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), "Bulk Clone",
                "onClick='submit_bulk_clone_items_form(); return false'", true));
            script.append("<form name=edit_form><input type=checkbox name=edit_option> edit the categories too (bulk edit)</form>\n")
                .append("<form name=clone_form><input type=checkbox name=clone_option> set the categories of the clones</form>\n");
            ItemNodeView.displayAddBulkAddButton(ctx, buttons, back, catalog, treeId, categoryId);
        } else if (!selectionList) {
            buttons.addFormOrJsAfterButtons(AddItemInDataEntryScreenWA.getFormAndJS(ctx, back));
            buttons.addFormOrJsAfterButtons(AddItemWA.getFormAndJS(ctx, back));
        }
        if (canDelete) {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), "delete the checked items",
                "onClick='submit_rm_items_form(); return false'", true));
        }
        // Move and Copy need edit and categorize rights and a hierarchy.
        if (canEdit && canCategorize && tree != null) {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), "Move",
                "onClick=\"submit_mv_cp_items_form('move'); return false\"", true));
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), "Copy",
                "onClick=\"submit_mv_cp_items_form('copy'); return false\"", true));
        }
        if (tree != null && !selectionList) {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), "Save as selection",
                "onClick='submit_save_selections_form(false); return false'", true));
            script.append("<form method=post name=save_as_static_selection_form action='").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_BROWSE_SELECT))
                .append("'><input type=hidden name=doit value=new><input type=hidden name=selection_id value=-1><input type=hidden name=catalog_id>")
                .append("<input type=hidden name=category_tree_id><input type=hidden name=version_id><input type=hidden name=selected_item_ids></form>\n");
        }
        // The script variable holds the total item count, not the size of the current page.
        header.append("var item_list_size = ").append(items.size()).append(";\n");
    }

    /**
     * Writes a popup's list of the items (with checkboxes when withBoxes) to items and its forms
     * to bottom; hidden are fields the forms post, callStatements gets the list's script.
     */
    public static void displayItemPopupAttributes(HttpServletRequest request, ICatalog catalog, AustinContext ctx, ItemDataSource source,
            int subMenu, String title, boolean withBoxes, ButtonList buttons, StringBuffer items, StringBuffer bottom, StringBuffer hidden,
            StringBuffer callStatements) throws Exception {
        // Popup rows never link to items and have no comparison column.
        items.append(table(ctx, request, catalog, source, subMenu, title, withBoxes, false, -1));
        items.append(pages(ctx, request, catalog, subMenu, source.size(), hidden.toString()));
        bottom.append("<form method=post name=action_items_form action='").append(Tools.getURL(ctx, subMenu)).append("'>").append(hidden)
            .append("<input type=hidden name=pipe_delim_item_ids value=''><input type=hidden name=action_doit>")
            .append("<input type=hidden name=catalog_id value=").append(catalog.getId()).append("></form>\n");
        callStatements.append("var item_list_size = ").append(source.size()).append(";\n");
    }

    /** The prefix of the names of the inputs of a row (from 1) of a bulk form (cat_bulk_edit). */
    static String rowPrefix(int row) {
        // Row 3 gives "r3_".
        return "r" + row + "_";
    }

    /** The bulk edit of items (cat_bulk_edit): a row of their values each; icm adds their categories in the hierarchy. */
    public static void displayBulkEdit(HttpServletRequest request, ICatalog catalog, ICategoryTree tree, AustinContext ctx, ItemDataSource items,
            int subMenu, String title, boolean showType, ICategory category, ButtonList buttons, StringBuffer top, StringBuffer html,
            StringBuffer hidden, StringBuffer script, boolean icm) throws Exception {
        top.append("Change the values of the items, then save them all.");
        // The hierarchy is passed on only when icm is set, and that is what adds the Categories
        // column and the _icm submit.
        bulkOf(request, catalog, icm ? tree : null, ctx, items, subMenu, title, showType, buttons, html, hidden, script, "bulk_edit");
    }

    /** The bulk clone of items: a row of their values each, to change (their keys) before each is added as a new item. */
    public static void displayBulkClone(HttpServletRequest request, ICatalog catalog, ICategoryTree tree, AustinContext ctx, ItemDataSource items,
            int subMenu, String title, boolean showType, ICategory category, ButtonList buttons, StringBuffer top, StringBuffer html,
            StringBuffer hidden, StringBuffer script, boolean icm) throws Exception {
        top.append("Give the clones their keys, then add them.");
        bulkOf(request, catalog, icm ? tree : null, ctx, items, subMenu, title, showType, buttons, html, hidden, script, "bulk_clone");
    }

    /** The bulk form of existing items, saved by the doit's submit (its _icm one with a hierarchy). */
    private static void bulkOf(HttpServletRequest request, ICatalog catalog, ICategoryTree tree, AustinContext ctx, ItemDataSource items,
            int subMenu, String title, boolean showType, ButtonList buttons, StringBuffer html, StringBuffer hidden, StringBuffer script,
            String doit) throws Exception {
        // rows and kept stay parallel: ids whose item no longer exists are dropped from both.
        List<IItem> rows = new ArrayList<IItem>();
        List<Integer> kept = new ArrayList<Integer>();
        for (int id : items.getItemIdSource().getIds()) {
            IItem item = catalog.getItemById(id);
            if (item != null) {
                rows.add(item);
                kept.add(id);
            }
        }
        int[] keptIds = new int[kept.size()];
        for (int i = 0; i < keptIds.length; i++) keptIds[i] = kept.get(i);
        // For example doit bulk_edit with a hierarchy gives
        // check_bulk_edit_form('bulk_edit_icm_submit').
        bulk(request, catalog, tree, ctx, rows, keptIds, subMenu, title, showType, buttons, html, hidden, script,
            "check_" + doit + "_form('" + doit + (tree == null ? "" : "_icm") + "_submit')");
    }

    /** The bulk add of count new items (in the category, when one is given): a row each, those checked are added. */
    public static void displayBulkAdd(HttpServletRequest request, ICatalog catalog, ICategoryTree tree, AustinContext ctx, ItemDataSource items,
            int subMenu, String title, boolean showType, ICategory category, ButtonList buttons, StringBuffer top, StringBuffer html,
            StringBuffer hidden, StringBuffer script, int count) throws Exception {
        List<IItem> rows = new ArrayList<IItem>();
        // No hierarchy and null ids are passed, so the rows get checkboxes and no Categories
        // column.
        for (int i = 0; i < count; i++) rows.add(catalog.newItem());
        top.append("Fill in the rows of the new items, check them and add them.");
        bulk(request, catalog, null, ctx, rows, null, subMenu, title, showType, buttons, html, hidden, script, "check_bulk_add_form()");
        INode pk = catalog.getSpec().getINode(catalog.getSpec().getPrimaryKeyAttribute());
        // Looks up the key input of a row through the same rN_ name bulk gives it; with no key
        // node the id -1 matches no element, and the function returns ''.
        script.append("function check_item_by_row(row) {\n    var e = document.itm_list_form.elements['r' + row + '_")
            .append(EntryNodeView.NODE_PREFIX).append(pk == null ? -1 : pk.getId()).append("'];\n")
            .append("    return e && e.value == '' ? 'Row ' + row + ': the key is required.\\n' : '';\n}\n");
    }

    /**
     * The form (itm_list_form) of a bulk operation: a row of inputs for each item (rows from 1, the
     * inputs named after rowPrefix), checkboxes for new items (ids null; the last itm_chkbox gives
     * the number of rows), the items' categories in the hierarchy when one is given; the button
     * saving them runs submitJs.
     */
    private static void bulk(HttpServletRequest request, ICatalog catalog, ICategoryTree tree, AustinContext ctx, List<IItem> rows, int[] ids,
            int subMenu, String title, boolean showType, ButtonList buttons, StringBuffer html, StringBuffer hidden, StringBuffer script,
            String submitJs) throws Exception {
        List<INode> nodes = new ArrayList<INode>();
        List<String> headers = new ArrayList<String>();
        // Null ids mark new items, which get a leading checkbox column.
        if (ids == null) headers.add("");
        for (Object o : catalog.getSpec().getNodes()) {
            INode n = (INode) o;
            if (n.getParent() == null || !n.getChildren().isEmpty()) continue;
            nodes.add(n);
            headers.add(StringUtils.escapeForHTML(n.getEntryNodeDisplayName(ctx)) + (showType ? "<br><font size=1>" + n.getAttrType().toString(ctx) + "</font>" : ""));
        }
        if (tree != null) headers.add("Categories");
        TableBean tb = new TableBean(null, ctx, subMenu, title, headers.size(), headers.toArray(new String[0]), null, "");
        tb.dontSort();
        // Rows count from 1 to match the rowPrefix names and the checkbox values.
        for (int r = 1; r <= rows.size(); r++) {
            IItem item = rows.get(r - 1);
            ItemNodeView view = new ItemNodeView(ctx, request, item, "", null, null);
            List<String> row = new ArrayList<String>();
            if (ids == null) row.add("<input type=checkbox name=itm_chkbox value=" + r + " checked>");
            for (INode n : nodes) {
                // Prefixes every node input name so each row posts its own fields; for example row
                // 2 turns name='PREFIX... into name='r2_PREFIX....
                row.add(view.inputs(n, true).replace("name='" + EntryNodeView.NODE_PREFIX, "name='" + rowPrefix(r) + EntryNodeView.NODE_PREFIX));
            }
            if (tree != null) {
                StringBuffer select = new StringBuffer("<select class='form' multiple size=3 name='" + rowPrefix(r) + "category_ids'>");
                List in = item.getCategoryIdsForCategoryTreeId(tree.getId());
                for (java.util.Iterator it = tree.getCategorySet().getIterator(); it.hasNext();) {
                    ICategory c = (ICategory) it.next();
                    // Options are preselected for the categories the item already has in this
                    // hierarchy.
                    select.append("<option value=").append(c.getId()).append(in.contains(c.getId()) ? " selected>" : ">")
                        .append(StringUtils.escapeForHTML(c.getPrimaryKey())).append("</option>");
                }
                row.add(select.append("</select>").toString());
            }
            tb.addRow(row.toArray(new String[0]));
        }
        StringBuffer idList = new StringBuffer();
        // Pipe-joined ids in row order; for example ids 4 and 9 give "4|9". Null ids leave it
        // empty.
        for (int i = 0; ids != null && i < ids.length; i++) idList.append(i == 0 ? "" : "|").append(ids[i]);
        html.append("<form method=post name=itm_list_form onsubmit='return true' action='").append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_BULK_EDIT))
            .append("'><input type=hidden name=doit><input type=hidden name=pipe_delim_item_ids value='").append(idList).append("'>")
            .append("<input type=hidden name=catalog_id value=").append(catalog.getId()).append(">")
            .append("<input type=hidden name=category_tree_id value=").append(tree == null ? -1 : tree.getId()).append(">").append(hidden)
            .append(new BackLink(request).getIntoForm()).append(tb.displayTable());
        // For new items this trailing itm_chkbox carries the row count.
        if (ids == null) html.append("<input type=hidden name=itm_chkbox value=").append(rows.size()).append(">");
        html.append("</form>");
        // No Save button for an empty form; the button's last argument is whether the catalog is
        // modifiable.
        if (!rows.isEmpty()) {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), "Save",
                "onClick=\"" + submitJs + "; return false\"", catalog.isModifiable()));
        }
    }
}
