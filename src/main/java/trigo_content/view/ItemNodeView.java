/*
 * Renders an item as a table of the leaf nodes of a view, or of its spec when there is no view,
 * each row a label and its inputs. For a tab view, the attribute groups of each tab decide which
 * nodes it shows: each node goes to the first tab listing it and leaves the table above the tabs,
 * and small scripts switch which tab's block is visible. The table is preceded by the label, the
 * hidden doit field and the extra blocks the parent class holds. Two static helpers serve other
 * pages: buttons for adding one or several items, and rows of the items of other catalogs linking
 * to this item.
 */
package trigo_content.view;

import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.gendb.GenCtgCgmCatalogCatalogMap;
import austin.jspTools.TableBean;
import austin.jspTools.UtilBean;
import austin.menu.Tools;
import austin.web.webactions.gen.AddItemWA;
import austin.locale.ResourceList;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.StringUtils;
import austin.web.webobjects.Form;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;

import trigo_content.common.CtgTab;
import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICtgView;
import trigo_content.interfaces.IItem;
import trigo_element.interfaces.INode;

/** The screen of an item (cat_add_mod_item): the values of the nodes of its view, as inputs when it may be modified. */
public class ItemNodeView extends EntryNodeView {

    private final IItem item;

    public ItemNodeView(AustinContext ctx, ServletRequest request, IItem item, String prefix, ICtgView view, Form form) {
        super(ctx, request, item, view, form, "view_item");
        this.item = item;
    }

    /** The nodes shown: the view's leaf nodes, else (no view) those of the item's spec. */
    List nodes() {
        // A node is shown when it has a parent and no children, so the root and group nodes are
        // left out.
        List<INode> nodes = new ArrayList<INode>();
        List all = view != null ? view.getNodes() : item.getSpec().getNodes();
        for (Object o : all) {
            INode n = (INode) o;
            if (n.getParent() != null && n.getChildren().isEmpty()) nodes.add(n);
        }
        return nodes;
    }

    /**
     * The item's table, titled label, with the buttons given; the values as inputs when canModify. A
     * tab view shows the nodes of each tab's collections on the tab (the one of the request's
     * active_tab first), a tab shown by g_tabs[tab name](); the nodes on no tab above them.
     */
    public String displayViewTable(String label, boolean canModify, boolean isClone, ButtonList buttons, int subMenu, ServletRequest request,
            BackLink backLink) {
        List nodes = nodes();
        StringBuffer tabs = new StringBuffer();
        try {
            List all = isTabView() ? view.getTabs() : new ArrayList();
            // The requested tab is capped at the last index, e.g. active_tab 5 with 3 tabs shows
            // tab 2.
            int active = Math.min(StringUtils.checkInt(request.getParameter("active_tab"), 0), all.size() - 1);
            // showEntryTab(i) shows the block entry_tab_i and bolds its header, hiding and
            // unbolding all the others until an id is missing.
            StringBuffer heads = new StringBuffer("<script>var g_tabs = {};\nfunction showEntryTab(i) {\n  for (var d, j = 0; (d = "
                + "document.getElementById('entry_tab_' + j)) != null; j++) {\n    d.style.display = j == i ? '' : 'none';\n"
                + "    document.getElementById('entry_tab_head_' + j).style.fontWeight = j == i ? 'bold' : 'normal';\n  }\n}\n</script>");
            for (int i = 0; i < all.size(); i++) {
                CtgTab tab = (CtgTab) all.get(i);
                List<INode> on = new ArrayList<INode>();
                for (Object g : tab.getAttrGroupIds()) {
                    // Each row's first column is a node id; only nodes still left in nodes, and
                    // not yet on this tab, are taken.
                    for (String[] r : QueryExec.getAttrGroupMembersOfSpec(ctx, (Integer) g, item.getSpec().getId())) {
                        for (Object o : nodes) if (((INode) o).getId() == Integer.parseInt(r[0]) && !on.contains(o)) on.add((INode) o);
                    }
                }
                // Removing the tab's nodes keeps them out of the table above the tabs, and out of
                // later tabs, which search only the remaining nodes.
                nodes.removeAll(on);
                // Escaped for JavaScript because the name becomes a key of g_tabs in a script
                // below.
                String name = StringUtils.escapeForJS(tab.getTabName());
                heads.append(" <a href='#' id='entry_tab_head_").append(i).append("' onclick='showEntryTab(").append(i).append("); return false'")
                    .append(i == active ? " style='font-weight:bold'" : "").append(">[").append(StringUtils.escapeForHTML(tab.getTabName()))
                    .append("]</a><script>g_tabs['").append(name).append("'] = function () { showEntryTab(").append(i).append("); };</script>");
                // Only the active tab's block starts visible.
                tabs.append("<div id='entry_tab_").append(i).append("'").append(i == active ? "" : " style='display:none'").append(">")
                    .append(table(on, canModify, subMenu)).append("</div>");
            }
            // The headers and their script go before the tab blocks only when the view has tabs.
            if (all.size() > 0) tabs.insert(0, heads.append("<br>"));
        } catch (Exception e) {
            // Any failure while reading tabs or attribute groups ends the rendering with this
            // exception.
            throw new IllegalStateException("The tabs of the view " + view.getName() + " could not be read", e);
        }
        StringBuffer b = new StringBuffer();
        b.append("<p>").append(label).append("</p>");
        if (topExtra != null) b.append(topExtra);
        if (viewInfoExtra != null) b.append(viewInfoExtra);
        if (ctrInfoExtra != null) b.append(ctrInfoExtra);
        b.append("<input type=hidden name=doit value='").append(StringUtils.escapeForHTML(doit)).append("'>");
        // The top table is drawn for the nodes on no tab, or always when there are no tabs, even
        // when it would be empty.
        if (!nodes.isEmpty() || tabs.length() == 0) b.append(table(nodes, canModify, subMenu));
        b.append(tabs);
        if (uomExtra != null) b.append(uomExtra);
        return b.toString();
    }

    private String table(List nodes, boolean canModify, int subMenu) {
        // A two-column properties table kept in the nodes' order.
        TableBean tb = new TableBean(null, ctx, subMenu, "", 2, null, null);
        tb.setType(TableBean.TYPE_PROPERTIES);
        tb.dontSort();
        for (Object o : nodes) {
            INode n = (INode) o;
            tb.addRow(new String[] {label(n), inputs(n, canModify)});
        }
        return tb.displayTable();
    }

    /** The view's name; the control switching views is the views page's. */
    public String getSwitchCtgViewCtrl2() {
        return view == null ? "" : "<font size=1>View: " + StringUtils.escapeForHTML(view.getName()) + "</font>";
    }

    /**
     * The buttons adding an item to a catalog (the item screen) and adding several at once
     * (cat_bulk_edit, the number given), in a category (-1: none) of a hierarchy.
     */
    public static void displayAddBulkAddButton(AustinContext ctx, ButtonList buttons, BackLink backLink, ICatalog catalog, int categoryTreeId,
            int categoryId) {
        buttons.addButton(new AddItemWA(ctx, catalog.getId(), categoryTreeId, categoryId).getSubmit(true));
        buttons.addFormOrJsAfterButtons(AddItemWA.getFormAndJS(ctx, backLink));
        // A separate form posting to the bulk edit page with doit bulk_add, the catalog, hierarchy
        // and category, and a count field that starts at 5.
        buttons.addButton("<form name=add_form method=post style='margin:0' action='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_CAT_BULK_EDIT)
            + "'><input type=hidden name=doit value=bulk_add><input type=hidden name=pipe_delim_item_ids value=0>"
            + "<input type=hidden name=catalog_id value=" + catalog.getId() + "><input type=hidden name=category_tree_id value=" + categoryTreeId
            + "><input type=hidden name=selected_category value=" + categoryId + ">" + backLink.getIntoForm()
            + "<input class='form' type=text size=3 name=items_to_add value=5> "
            + UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON), "Bulk Add",
                "onClick='document.add_form.submit(); return false'", true) + "</form>");
    }

    /** Adds to the table the items of other catalogs whose link attributes hold this item's primary key: catalog, primary key. */
    public static void displayLinkTable(AustinContext ctx, IItem item, TableBean table, String doit) throws Exception {
        // An item not yet saved has no rows to show.
        if (item.getId() < 0) return;
        // Catalogs mapped to this item's catalog are searched for attribute values equal to its
        // primary key; mapping, attribute and item rows are each taken only where their
        // next-version column holds the same constant, and the results are sorted by catalog name,
        // then key.
        String[][] rows = (String[][]) ctx.getDBContext().newQuery("select c.ctg_name, i.itm_primary_key from tctg_cgm_catalog_catalog_map m,"
            + " tctg_ctg_catalog c, tctg_itm_item i, tctg_ita_item_attributes a where m.cgm_dst_ctg_id = ? and m.cgm_next_version_id = 999999999"
            + " and c.ctg_id = m.cgm_src_ctg_id and a.ita_catalog_id = m.cgm_src_ctg_id and a.ita_node_id = m.cgm_src_node_id"
            + " and a.ita_value = ? and a.ita_next_version_id = 999999999 and i.itm_container_id = a.ita_catalog_id"
            + " and i.itm_id = a.ita_item_id and i.itm_next_version_id = 999999999 order by 1, 2",
            new Object[] {item.getCatalogId(), item.getPrimaryKey()}).execute();
        // Both cells are HTML-escaped, as they come from stored names and values.
        for (String[] r : rows) table.addRow(new String[] {StringUtils.escapeForHTML(r[0]), StringUtils.escapeForHTML(r[1])});
    }
}
