/*
 * Renders an attribute picker as HTML: a bold title, a hidden field holding the chosen attribute's
 * flat value, a read-only text field showing its name, and a link that opens the selection window.
 * The window returns its choice through functions the page exposes on window. Each control on a
 * page gets its own pair of functions, and the link re-registers them before opening the window.
 * This makes the result go to the control that was clicked, even when several are on one page. An
 * add button is rendered only when showButton is on and a handler is set.
 */
package trigo_content.controls;

import austin.context.AustinContext;
import austin.enum_.gen.DynamicRuleTypeEnum;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.util.StringUtils;
import austin.web.webobjects.Form;
import austin.web.webobjects.JSEventHandler;
import austin.web.webobjects.controls.InputCtrl;
import austin.web.webobjects.controls.TextInputCtrl;
import trigo_content.interfaces.ICatalog;
import trigo_element.interfaces.IUnique;

/**
 * A control choosing an attribute of a catalog (or of the specs related to it) in the attribute
 * selection window (select_spec_attrib): the chosen attribute's flat form (CategorySpecAttrib) is
 * the control's value, its name shows in a text field beside it (&lt;name&gt;_name).
 */
public class AttributeSelectionCtrl {

    private final AustinContext ctx;
    private final String name;
    private final ICatalog catalog;
    private final String title;
    /**
     * Only this control is handed out by getCtrl. toString writes its own hidden field and text
     * field under the same name.
     */
    private final InputCtrl ctrl;
    private boolean showButton = true;
    /**
     * Stays 0 until setSelectAttributeGroupType is called, and is sent in the window's URL as it
     * stands.
     */
    private int attributeGroupType;
    private JSEventHandler onSelect;

    public AttributeSelectionCtrl(AustinContext ctx, String name, ICatalog catalog, Form form, String title, DynamicRuleTypeEnum type,
                                  boolean multiple, boolean required, boolean withRelated) {
        this.ctx = ctx;
        this.name = name;
        this.catalog = catalog;
        this.title = title;
        // Starts with an empty value, like the hidden field that toString writes.
        this.ctrl = new TextInputCtrl(ctx, name, "");
    }

    public AttributeSelectionCtrl(AustinContext ctx, String name, ICatalog catalog, Form form, String title, DynamicRuleTypeEnum type,
                                  boolean multiple, boolean required, boolean withRelated, boolean withGroups) {
        this(ctx, name, catalog, form, title, type, multiple, required, withRelated);
    }

    /** The control holding the chosen attribute, to add to the form. */
    public InputCtrl getCtrl() {
        return ctrl;
    }

    public String getJSHandle() {
        // For name "attr" in form "f1" this gives document.forms['f1'].attr. Without a form, the
        // form name between the quotes is empty.
        return "document.forms['" + (ctrl.getForm() == null ? "" : ctrl.getForm().getName()) + "']." + name;
    }

    public void setShowButton(boolean show) {
        showButton = show;
    }

    /** The kind of attribute groups the window offers (1: those of file specs, 2: the others). */
    public void setSelectAttributeGroupType(int type) {
        attributeGroupType = type;
    }

    /** The script run when an attribute is chosen (event ONCLICK of the button). */
    public void addJSEventHandler(int event, JSEventHandler handler) {
        // Each call replaces the handler held. Only the last one set is rendered, on the button.
        onSelect = handler;
    }

    public String toString() {
        // A missing catalog is sent as source_ctg_id=-1.
        String url = Tools.getURL(ctx, ResourceList.PAGE_OBJ_SELECT_SPEC_ATTRIB) + "?source_ctg_id=" + (catalog == null ? -1 : ((IUnique) catalog).getId())
            + "&select_attribute_group_type=" + attributeGroupType;
        // The prefix plus the control's name keeps the function and window names of different
        // controls on one page apart.
        String f = "attrSelect_" + name;
        // The script at the end also registers this control's functions as soon as the page loads,
        // so the control written last on a page is the default receiver until a link is clicked.
        // Removing "." plus the name from the handle leaves the form expression, e.g.
        // document.forms['f1']. postRes(flat, shown) fills both fields, then closes the window.
        StringBuffer b = new StringBuffer("<b>").append(StringUtils.escapeForHTML(title)).append("</b><br>")
            .append("<input type=hidden name='").append(name).append("' value=''>")
            .append("<input type=text readonly size=40 name='").append(name).append("_name' value=''> ")
            .append("<a href='#' onclick=\"window.attrSelectPostRes = ").append(f).append("_postRes; window.attrSelectCloseWin = ").append(f)
            .append("_closeWin; window.").append(f).append(" = openTrigoPopupWin('").append(url).append("', 500, 600, 100, 100); return false\">")
            .append("[choose]</a>")
            .append("<script>function ").append(f).append("_postRes(flat, shown) { var f = ").append(getJSHandle().replace("." + name, ""))
            .append("; f.").append(name).append(".value = flat; f.").append(name).append("_name.value = shown; ").append(f).append("_closeWin();}")
            .append(" function ").append(f).append("_closeWin() { if (window.").append(f).append(") window.").append(f).append(".close(); }")
            .append(" window.attrSelectPostRes = ").append(f).append("_postRes; window.attrSelectCloseWin = ").append(f).append("_closeWin;</script>");
        // Quotes in the handler are escaped to &quot; so they stay inside the onclick attribute.
        // The trailing return false keeps the button from submitting the form.
        if (showButton && onSelect != null) {
            b.append(" ").append(UtilBean.getSubmitButtonJS(ctx, ctx.getImage(ResourceList.COMMON_IMAGE_ADD_BUTTON),
                "onclick=\"" + onSelect.toString().replace("\"", "&quot;") + "; return false\"", true));
        }
        return b.toString();
    }
}
