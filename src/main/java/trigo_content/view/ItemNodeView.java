package trigo_content.view;

import austin.context.AustinContext;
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
        List<INode> nodes = new ArrayList<INode>();
        List all = view != null ? view.getNodes() : item.getSpec().getNodes();
        for (Object o : all) {
            INode n = (INode) o;
            if (n.getParent() != null && n.getChildren().isEmpty()) nodes.add(n);
        }
        return nodes;
    }

    /** The item's table, titled label, with the buttons given; the values as inputs when canModify. */
    public String displayViewTable(String label, boolean canModify, boolean isClone, ButtonList buttons, int subMenu, ServletRequest request,
            BackLink backLink) {
        TableBean tb = new TableBean(null, ctx, subMenu, "", 2, null, null);
        tb.setType(TableBean.TYPE_PROPERTIES);
        tb.dontSort();
        for (Object o : nodes()) {
            INode n = (INode) o;
            tb.addRow(new String[] {label(n), inputs(n, canModify)});
        }
        StringBuffer b = new StringBuffer();
        b.append("<p>").append(label).append("</p>");
        if (topExtra != null) b.append(topExtra);
        if (viewInfoExtra != null) b.append(viewInfoExtra);
        if (ctrInfoExtra != null) b.append(ctrInfoExtra);
        b.append("<input type=hidden name=doit value='").append(StringUtils.escapeForHTML(doit)).append("'>");
        b.append(tb.displayTable());
        if (uomExtra != null) b.append(uomExtra);
        return b.toString();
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
        if (item.getId() < 0) return;
        String[][] rows = (String[][]) ctx.getDBContext().newQuery("select c.ctg_name, i.itm_primary_key from tctg_cgm_catalog_catalog_map m,"
            + " tctg_ctg_catalog c, tctg_itm_item i, tctg_ita_item_attributes a where m.cgm_dst_ctg_id = ? and m.cgm_next_version_id = 999999999"
            + " and c.ctg_id = m.cgm_src_ctg_id and a.ita_catalog_id = m.cgm_src_ctg_id and a.ita_node_id = m.cgm_src_node_id"
            + " and a.ita_value = ? and a.ita_next_version_id = 999999999 and i.itm_container_id = a.ita_catalog_id"
            + " and i.itm_id = a.ita_item_id and i.itm_next_version_id = 999999999 order by 1, 2",
            new Object[] {item.getCatalogId(), item.getPrimaryKey()}).execute();
        for (String[] r : rows) table.addRow(new String[] {StringUtils.escapeForHTML(r[0]), StringUtils.escapeForHTML(r[1])});
    }
}
