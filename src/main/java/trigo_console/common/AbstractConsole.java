package trigo_console.common;

import austin.context.AustinContext;
import austin.jspTools.TableBean;
import austin.menu.Tools;
import austin.util.StringUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

/**
 * What every console of a page shares: its page (subMenu) and title, the request's parameters, the
 * close of its table form, the rows it displayed, and the form reloading the console with its
 * parameters (displayReloadForm).
 */
public abstract class AbstractConsole {

    protected final AustinContext ctx;
    protected final HttpServletRequest request;
    protected final JspWriter out;
    protected final int subMenu;
    /**
     * Set by display; it stays 0 until display has run.
     */
    protected int totalRows;

    protected AbstractConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) {
        this.ctx = ctx;
        this.request = request;
        this.out = out;
        this.subMenu = subMenu;
    }

    /** The console's title: its page's. */
    public String getTitle() {
        // The title is the page's, looked up by subMenu.
        return ctx.getPageTitle(subMenu);
    }

    /** Hidden fields bringing the console back as it is: its own parameters. */
    public abstract String getBackLinkParameters();

    public String getStringParameter(String name, String defaultValue) {
        return StringUtils.checkString(request.getParameter(name), defaultValue);
    }

    public int getIntParameter(String name, int defaultValue) {
        return StringUtils.checkInt(request.getParameter(name), defaultValue);
    }

    public void endTableForm() throws IOException {
        out.println("</form>");
    }

    /** The rows of the table display wrote. */
    public int getTotalRows() {
        return totalRows;
    }

    /** Opens the form that reloads the console (reload_form); the page may add fields before endReloadForm. */
    public void startReloadForm() throws IOException {
        out.println("<form method=post name=reload_form action='" + Tools.getURL(ctx, subMenu) + "'>");
    }

    /** Closes the reload form, and writes the form the table posts to sort and page itself. */
    public void endReloadForm() throws IOException {
        // The reload form is closed before the table's own form is written, because HTML forms
        // cannot nest.
        out.println("</form>");
        out.println(TableBean.displayForm(ctx, request, subMenu));
    }

    /**
     * The order matters: the fields of getBackLinkParameters must fall inside reload_form, and the
     * table form must come after it.
     */
    public void displayReloadForm() throws IOException {
        startReloadForm();
        out.println(getBackLinkParameters());
        endReloadForm();
    }
}
