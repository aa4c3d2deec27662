package trigo_content.view;

import austin.context.AustinContext;
import austin.error.AustinException;
import austin.jspTools.TableBean;
import austin.util.StringUtils;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.TextInputCtrl;

import java.util.List;

import trigo_content.interfaces.ICtgView;
import trigo_content.interfaces.IItem;
import trigo_element.interfaces.INode;

/**
 * An item in a form of its attributes: a row per node of its spec (those of a view, if one is
 * given), indented by depth, with its name, type and, for a node holding values, a field
 * ita_&lt;node id&gt; with the item's value.
 */
public class ItemView {

    private final AustinContext ctx;
    private final ICtgView view;
    private final IItem item;

    public ItemView(AustinContext ctx, ICtgView view, IItem item) {
        this.ctx = ctx;
        this.view = view;
        this.item = item;
    }

    /** Adds the rows of the item's attributes to the table, their fields to the form. */
    public void displayHierarchalAddModTable(TableBean table, Form form) throws AustinException {
        // With no view, shown stays null and every node of the spec gets a row.
        List shown = view == null ? null : view.getNodes();
        for (Object o : item.getSpec().getNodes()) {
            INode n = (INode) o;
            // The root (no parent) never gets a row; with a view, a node is kept if the view's
            // list holds either the node itself or its id as an Integer.
            if (n.getParent() == null || (shown != null && !shown.contains(n) && !shown.contains(Integer.valueOf(n.getId())))) continue;
            // Depth from the path: "/a/b" splits into "", "a", "b", so 3 - 2 = 1 indent; Math.max
            // keeps shorter paths at no indent.
            int depth = n.getPath().split("/").length - 2;
            String name = "&nbsp;&nbsp;".repeat(Math.max(0, depth)) + StringUtils.escapeForHTML(n.getName());
            // A node with children is a bold heading row with no type and no field.
            if (!n.getChildren().isEmpty()) {
                table.addRow(new String[] {"<b>" + name + "</b>", "", ""});
                continue;
            }
            List values = item.getValues(n.getId());
            // Only the first of the item's values fills the field; an item with no value gets an
            // empty field.
            TextInputCtrl field = new TextInputCtrl(ctx, "ita_" + n.getId(), values.isEmpty() ? "" : String.valueOf(values.get(0)));
            // A max length of zero or less leaves the field unlimited.
            if (n.getMaxLength() > 0) field.setMaxLength(n.getMaxLength());
            form.addCtrl(field);
            table.addRow(new String[] {name, n.getAttrType() == null ? "" : n.getAttrType().toString(ctx), field.toString()});
        }
    }

    /** The hidden fields telling the item: its catalog and id. */
    public String getFormHidden() {
        return "<input type=hidden name=catalog_id value='" + item.getCatalogId() + "'><input type=hidden name=item_id value='" + item.getId() + "'>";
    }
}
