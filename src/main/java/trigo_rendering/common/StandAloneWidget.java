package trigo_rendering.common;

import austin.context.AustinContext;
import austin.menu.Tools;
import austin.locale.ResourceList;
import austin.util.StringUtils;

import java.io.Writer;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import trigo_rendering.interfaces.IRenderer;
import trigo_rendering.interfaces.IStandAloneWidget;

/**
 * The base of the stand-alone widgets. A subclass takes its values from the request in update and
 * writes its content in render; plug wraps the content in a form posting back to the renderer
 * page (type = the widget's id, name = its name), which finds the widget and plugs it again.
 */
public abstract class StandAloneWidget implements IStandAloneWidget, IRenderer {

    protected final AustinContext ctx;
    /**
     * Random and fixed for the widget's life. The forms post it back as the "type" parameter.
     */
    private final String uuid = UUID.randomUUID().toString();
    private final String type;
    private final String name;
    private boolean debug;

    protected StandAloneWidget(AustinContext ctx, String type, String name) {
        this.ctx = ctx;
        this.type = type;
        this.name = name;
    }

    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public IRenderer getRenderer() {
        return this;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    /** The form name of the widget on its page. */
    protected String getFormName() {
        // Hyphens are removed so the form name works as a script identifier (document.<name>):
        // "widget_" followed by 32 hex digits.
        return "widget_" + uuid.replace("-", "");
    }

    /** The URL showing the widget on its own (a detached widget). */
    protected String getRendererURL() {
        // The "type" parameter carries the widget's id, not its type.
        return Tools.getURL(ctx, ResourceList.PAGE_OBJ_RENDERER) + "?type=" + uuid + "&name=" + StringUtils.escapeForHTML(name);
    }

    protected abstract void update(HttpServletRequest request) throws Exception;

    protected abstract void render(StringBuffer out) throws Exception;

    public void plug(HttpServletRequest request, Writer out) throws Exception {
        // Only a request posted for this widget updates it, so the other widgets on the page keep
        // their state.
        if (uuid.equals(request.getParameter("type"))) update(request);
        StringBuffer b = new StringBuffer();
        b.append("<form method=post name=").append(getFormName()).append(" action='")
            .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_RENDERER)).append("'>")
            .append("<input type=hidden name=type value='").append(uuid).append("'>")
            .append("<input type=hidden name=name value='").append(StringUtils.escapeForHTML(name)).append("'>");
        if (debug) {
            b.append("<div class='widgetDebug'>Widget ").append(StringUtils.escapeForHTML(name)).append(" [")
                .append(StringUtils.escapeForHTML(type)).append("] ").append(uuid).append("</div>");
        }
        // The subclass writes inside the form, so its fields post back together with type and
        // name.
        render(b);
        b.append("</form>");
        // The form is written in one piece after render, so a render that throws writes nothing to
        // out.
        out.write(b.toString());
    }
}
