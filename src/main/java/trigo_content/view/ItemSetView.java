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
import austin.web.webactions.gen.ModifyItemsInDataEntryScreenWA;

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

    private static final int ATTRIBUTE_COLUMNS = 5;

    /** The items shown on a page of a catalog's lists (setting items_per_page, 20 by default). */
    public static int getPageSize(AustinContext ctx, ICatalog catalog) {
        int n = StringUtils.checkInt(Configuration.getValue("items_per_page", "20"), 20);
        return n > 0 ? n : 20;
    }

    /** The leaf attributes of the catalog's spec shown as columns. */
    private static List<INode> columns(ICatalog catalog) {
        List<INode> nodes = new ArrayList<INode>();
        for (Object o : catalog.getSpec().getNodes()) {
            INode n = (INode) o;
            if (n.getParent() != null && n.getChildren().isEmpty() && nodes.size() < ATTRIBUTE_COLUMNS) nodes.add(n);
        }
        return nodes;
    }

    private static int start(HttpServletRequest request, int size) {
        int start = Math.max(0, StringUtils.checkInt(request.getParameter("repaginate_start_at_row"), 0));
        if (start > 0 && request.getParameter("repaginate_start_at_row").equals("1")) start = 0;
        return start >= size ? 0 : start;
    }

    /** The table of a page of the items, checkboxes when withBoxes; its rows link to the items when linked. */
    private static String table(AustinContext ctx, HttpServletRequest request, ICatalog catalog, ItemDataSource items, int subMenu,
            String title, boolean withBoxes, boolean linked) throws Exception {
        List<INode> cols = columns(catalog);
        String[] headers = new String[cols.size() + 2];
        headers[0] = "";
        headers[1] = "Item";
        for (int i = 0; i < cols.size(); i++) headers[i + 2] = StringUtils.escapeForHTML(cols.get(i).getEntryNodeDisplayName(ctx));
        TableBean tb = new TableBean(null, ctx, subMenu, title, headers.length, headers, null, "");
        tb.dontSort();
        int size = getPageSize(ctx, catalog);
        for (int id : items.getIds(start(request, items.size()), size)) {
            IItem item = catalog.getItemById(id);
            String[] row = new String[headers.length];
            row[0] = withBoxes ? "<input type=checkbox name=itm_chkbox value='" + id + "'>" : "";
            String name = StringUtils.escapeForHTML(item.getDisplayName());
            row[1] = linked ? "<a href='#' onclick=\"submit_edit_view_item_form('modify_item', " + id + ", " + catalog.getVersionId()
                + "); return false\">" + name + "</a>" : name;
            for (int i = 0; i < cols.size(); i++) {
                List v = item.getValues(cols.get(i).getId());
                row[i + 2] = v.isEmpty() ? "" : StringUtils.escapeForHTML(String.valueOf(v.get(0)));
            }
            tb.addRow(row);
        }
        return "<form name=itm_list_form onsubmit='return true'>" + tb.displayTable() + "</form>";
    }

    /** The links to the other pages of the list, posting the page's parameters again. */
    private static String pages(AustinContext ctx, HttpServletRequest request, ICatalog catalog, int subMenu, int size, String params) {
        int perPage = getPageSize(ctx, catalog);
        if (size <= perPage) return "";
        StringBuffer b = new StringBuffer("<form method=post name=repaginate_form action='").append(Tools.getURL(ctx, subMenu)).append("'>")
            .append(params).append("<input type=hidden name=repaginate_start_at_row>").append(new BackLink(request).getIntoForm())
            .append("</form>Pages: ");
        for (int p = 0; p * perPage < size; p++) {
            b.append("<a href='#' onclick='var f = document.repaginate_form; f.repaginate_start_at_row.value = ").append(p * perPage)
                .append("; f.submit(); return false'>").append(p + 1).append("</a> ");
        }
        return b.toString();
    }

    /**
     * Writes the list of the items to list and its forms and scripts to script; params are the
     * hidden fields that bring the list back (paging posts them), header gets the list's script.
     */
    public static void displayItemListAttributes(HttpServletRequest request, ICatalog catalog, ICategoryTree tree, AustinContext ctx,
            ItemDataSource items, ISelection selection, int subMenu, String title, boolean canView, boolean canEdit, boolean canDelete,
            boolean canCategorize, boolean bulk, boolean clone, int versionId, ICategory category, ButtonList buttons, StringBuffer list,
            StringBuffer script, StringBuffer params, StringBuffer header) throws Exception {
        list.append(table(ctx, request, catalog, items, subMenu, title, true, canView));
        list.append(pages(ctx, request, catalog, subMenu, items.size(), params.toString()));
        BackLink back = new BackLink(request).addNewLink(Tools.getURL(ctx, subMenu), ctx.getPageTitle(subMenu), params.toString());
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
        if (canEdit) {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), "edit the checked items",
                "onClick=\"var ids = check_selected_items(); if (ids != '') modifyitemsindataentryscreen_webaction("
                    + "document.modifyitemsindataentryscreen_webaction_form, '" + catalog.getId() + "', '" + treeId + "', '"
                    + (category == null ? -1 : category.getId()) + "', '" + catalog.getVersionId() + "', ids); return false\"", true));
            buttons.addFormOrJsAfterButtons(ModifyItemsInDataEntryScreenWA.getFormAndJS(ctx, back));
        }
        if (canDelete) {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_DELETE_BUTTON), "delete the checked items",
                "onClick='submit_rm_items_form(); return false'", true));
        }
        if (canEdit && canCategorize && tree != null) {
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), "Move",
                "onClick=\"submit_mv_cp_items_form('move'); return false\"", true));
            buttons.addButton(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_EDIT_BUTTON), "Copy",
                "onClick=\"submit_mv_cp_items_form('copy'); return false\"", true));
        }
        header.append("var item_list_size = ").append(items.size()).append(";\n");
    }

    /**
     * Writes a popup's list of the items (with checkboxes when withBoxes) to items and its forms
     * to bottom; hidden are fields the forms post, callStatements gets the list's script.
     */
    public static void displayItemPopupAttributes(HttpServletRequest request, ICatalog catalog, AustinContext ctx, ItemDataSource source,
            int subMenu, String title, boolean withBoxes, ButtonList buttons, StringBuffer items, StringBuffer bottom, StringBuffer hidden,
            StringBuffer callStatements) throws Exception {
        items.append(table(ctx, request, catalog, source, subMenu, title, withBoxes, false));
        items.append(pages(ctx, request, catalog, subMenu, source.size(), hidden.toString()));
        bottom.append("<form method=post name=action_items_form action='").append(Tools.getURL(ctx, subMenu)).append("'>").append(hidden)
            .append("<input type=hidden name=pipe_delim_item_ids value=''><input type=hidden name=action_doit>")
            .append("<input type=hidden name=catalog_id value=").append(catalog.getId()).append("></form>\n");
        callStatements.append("var item_list_size = ").append(source.size()).append(";\n");
    }
}
