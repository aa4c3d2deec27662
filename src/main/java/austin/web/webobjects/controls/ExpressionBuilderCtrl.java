package austin.web.webobjects.controls;

import austin.context.AustinContext;
import austin.enum_.gen.DynamicRuleTypeEnum;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.util.StringUtils;

/**
 * A field holding an expression, typed in or built in the expression editor (a popup that hands the
 * expression it builds to the postRes of this page, which puts it into the field and runs the field's
 * handlers); its event handlers hand the expression on, e.g. to an EditorPaneCtrl.
 */
public class ExpressionBuilderCtrl extends InputCtrl {

    public ExpressionBuilderCtrl(AustinContext ctx, String name, String value) {
        super(ctx, name);
        if (value != null) setValue(value);
    }

    /** The JavaScript expression of the field's expression. */
    public String getValueExp() {
        return getJSHandle() + ".value";
    }

    protected void render(StringBuffer out) {
        // path is the field's name without a form, else its handle. postRes is a global function
        // written again by every such control; the copies are identical and act on
        // window.expressionField, the field whose link was last clicked. Setting a value from
        // script fires no event, so onchange and onkeyup are called by hand to pass the expression
        // on.
        out.append("<input class='form' type=text size=80").append(attributes()).append(" value='")
            .append(StringUtils.escapeForHTML(getValue())).append("'> ")
            .append(editorLink(ctx, getJSHandle(), getForm() == null ? name : getJSHandle(), "editor_type=" + DynamicRuleTypeEnum.EXPRESSION_ENUM.db))
            .append("<script language='JavaScript'>\nfunction postRes(doit, expression, save, name) {\n")
            .append("    var f = window.expressionField; f.value = expression;\n")
            .append("    if (f.onchange) f.onchange(); if (f.onkeyup) f.onkeyup();\n")
            .append("    if (window.expressionWin && !expressionWin.closed) expressionWin.close();\n}\n</script>");
    }

    /**
     * The link opening the expression editor on a field (its JavaScript handle; path: the one the editor is
     * handed, "document.form.field") with the editor's parameters (editor_type, and for the attribute of a
     * spec map its map, spec_map_id or map_type and the specs, and attrib_id).
     */
    public static String editorLink(AustinContext ctx, String handle, String path, String params) {
        // The onclick stores the field and the popup in window globals that postRes reads when the
        // editor answers; return false keeps the empty href from loading a page.
        return "<a href='' onclick=\"window.expressionField = " + handle + "; window.expressionWin = openTrigoPopupWin('"
            + Tools.getURL(ctx, ResourceList.PAGE_OBJ_EXPRESSION_EDITOR) + "?" + params + "&form_element_handle=" + path
            + "', 500, 700); return false\">Expression Editor</a>";
    }
}
