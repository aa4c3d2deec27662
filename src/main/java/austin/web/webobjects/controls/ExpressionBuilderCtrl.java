package austin.web.webobjects.controls;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.util.StringUtils;

/**
 * A field holding an expression, typed in or built in the expression editor (a popup that puts the
 * expression it builds into the field); its event handlers hand the expression on, e.g. to an
 * EditorPaneCtrl.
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
        String handle = getJSHandle();
        out.append("<input class='form' type=text size=80").append(attributes()).append(" value='")
            .append(StringUtils.escapeForHTML(getValue())).append("'> <a href='' onclick=\"openTrigoPopupWin('")
            .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_EXPRESSION_EDITOR)).append("?form_element_handle=")
            .append(getForm() == null ? name : handle)
            .append("', 500, 700); return false\">Expression Editor</a>");
    }
}
