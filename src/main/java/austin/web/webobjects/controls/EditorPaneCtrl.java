package austin.web.webobjects.controls;

import austin.context.AustinContext;
import austin.util.StringUtils;

/** A text area for editing a script or a text, with an optional title above it. */
public class EditorPaneCtrl extends InputCtrl {

    private int rows = 10;
    private int cols = 100;
    private String title;

    public EditorPaneCtrl(AustinContext ctx, String name, String value) {
        super(ctx, name);
        if (value != null) setValue(value);
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The JavaScript statement setting the pane's text to the value of a JavaScript expression. */
    public String setValueExp(String valueExp) {
        // valueExp is inserted as is, so it must be a JavaScript expression; a literal text needs
        // its own quotes.
        return getJSHandle() + ".value = " + valueExp + ";";
    }

    /** The JavaScript expression of the pane's text. */
    public String getValueExp() {
        return getJSHandle() + ".value";
    }

    protected void render(StringBuffer out) {
        if (title != null) out.append("<b>").append(StringUtils.escapeForHTML(title)).append("</b><br>");
        // wrap='off' keeps long script lines unbroken; cols is always 100 and rows defaults to 10.
        out.append("<textarea class='form' wrap='off'").append(attributes()).append(" rows=").append(rows).append(" cols=")
            .append(cols).append('>').append(StringUtils.escapeForHTML(getValue())).append("</textarea>");
    }
}
