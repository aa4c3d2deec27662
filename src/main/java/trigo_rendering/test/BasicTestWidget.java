/*
 * Test widget holding a text field, a checkbox and a drop-down of three colours. The base class
 * calls update only when the posted type matches this widget's id, then calls render inside its
 * form. Values therefore persist across requests for as long as the instance lives. A detachable
 * instance also links to its own renderer URL.
 */
package trigo_rendering.test;

import austin.context.AustinContext;
import austin.util.StringUtils;

import javax.servlet.http.HttpServletRequest;

import trigo_rendering.common.StandAloneWidget;

/**
 * The basic widgets, to try them: a text field, a checkbox and a drop-down keeping what is posted
 * to them. The detachable one can also open itself in a window of its own.
 */
public class BasicTestWidget extends StandAloneWidget {

    private static final String[] COLOURS = {"red", "green", "blue"};

    private final boolean detachable;
    private String text = "";
    private boolean checked;
    private String colour = COLOURS[0];

    public BasicTestWidget(AustinContext ctx, String type, String name, boolean detachable) {
        super(ctx, type, name);
        this.detachable = detachable;
    }

    protected void update(HttpServletRequest request) {
        text = StringUtils.checkString(request.getParameter("text"));
        // An unticked checkbox is not posted at all, so the missing parameter is what clears
        // checked.
        checked = request.getParameter("checked") != null;
        String c = request.getParameter("colour");
        // A value not in COLOURS, or no value, leaves the previous colour selected.
        for (String x : COLOURS) if (x.equals(c)) colour = c;
    }

    protected void render(StringBuffer b) {
        b.append("<table border=0 cellpadding=3><tr><td>Text</td><td><input type=text name=text value='")
            .append(StringUtils.escapeForHTML(text)).append("'></td></tr><tr><td>Checkbox</td><td><input type=checkbox name=checked")
            .append(checked ? " checked" : "").append("></td></tr><tr><td>Drop-down</td><td><select name=colour>");
        for (String c : COLOURS) b.append("<option").append(c.equals(colour) ? " selected" : "").append('>').append(c).append("</option>");
        b.append("</select></td></tr><tr><td colspan=2><input type=submit value='Apply'>");
        if (detachable) {
            b.append(" <a href='").append(getRendererURL()).append("' target='_blank'>Detach</a>");
        }
        b.append("</td></tr></table>");
    }
}
