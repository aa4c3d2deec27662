package trigo_console.common;

import austin.context.AustinContext;
import austin.enum_.gen.TableRowsPerPageEnum;
import austin.enum_.gen.UserSettingEnum;
import austin.jspTools.TableBean;
import austin.menu.Tools;
import austin.security.interfaces.IUserSettingMgr;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.StringUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

/**
 * A console: a table of objects with their actions, in a form (startTableForm, display,
 * endTableForm) posted to the page that carries the actions out, the console's buttons and
 * scripts, and a form reloading the console with its parameters (displayReloadForm). The
 * request attribute showMessage, the outcome of an action, is shown above the table.
 */
public abstract class TableConsole {

    protected final AustinContext ctx;
    protected final HttpServletRequest request;
    protected final JspWriter out;
    protected final int subMenu;

    protected TableConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) {
        this.ctx = ctx;
        this.request = request;
        this.out = out;
        this.subMenu = subMenu;
    }

    /** The console's title: its page's. */
    public String getTitle() {
        return ctx.getPageTitle(subMenu);
    }

    /** The name of the table form. */
    protected abstract String getFormName();

    /** The page the table form posts to. */
    protected abstract int getActionPage();

    protected abstract TableBean getTable() throws Exception;

    public abstract ButtonList getButtons() throws Exception;

    public abstract String getJS() throws Exception;

    /** Hidden fields bringing the console back as it is: its own parameters. */
    public abstract String getBackLinkParameters();

    public void startTableForm() throws IOException {
        out.println("<form method=post name=" + getFormName() + " action='" + Tools.getURL(ctx, getActionPage()) + "' onsubmit='return true'>");
    }

    public void display() throws Exception {
        String msg = (String) request.getAttribute("showMessage");
        if (!StringUtils.isEmpty(msg)) out.println(msg);
        TableBean table = getTable();
        totalRows = table.getNumberOfRows();
        out.println(table.displayTable());
    }

    private int totalRows;

    /** The rows of the table display wrote. */
    public int getTotalRows() {
        return totalRows;
    }

    public String getStringParameter(String name, String defaultValue) {
        return StringUtils.checkString(request.getParameter(name), defaultValue);
    }

    public int getIntParameter(String name, int defaultValue) {
        return StringUtils.checkInt(request.getParameter(name), defaultValue);
    }

    public void endTableForm() throws IOException {
        out.println("</form>");
    }

    /** Opens the form that reloads the console (reload_form); the page may add fields before endReloadForm. */
    public void startReloadForm() throws IOException {
        out.println("<form method=post name=reload_form action='" + Tools.getURL(ctx, subMenu) + "'>");
    }

    /** Closes the reload form, and writes the form the table posts to sort and page itself. */
    public void endReloadForm() throws IOException {
        out.println("</form>");
        out.println(TableBean.displayForm(ctx, request, subMenu));
    }

    public void displayReloadForm() throws IOException {
        startReloadForm();
        out.println(getBackLinkParameters());
        endReloadForm();
    }

    /** The rows per page the user set for the table, else the setting of that name, else 20. */
    protected int getRowsPerPage(TableRowsPerPageEnum table) throws Exception {
        String n = ((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.TABLE_ROWS_PER_PAGE_ENUM.db, table.db);
        int rows = StringUtils.checkInt(n == null ? Configuration.getValue(table.db, "20") : n, 20);
        return rows > 0 ? rows : 20;
    }

    protected static String hidden(String name, Object value) {
        return "<input type=hidden name=" + name + " value='" + StringUtils.escapeForHTML(String.valueOf(value)) + "'>";
    }

    protected static String js(String s) {
        return StringUtils.escapeForHTML(StringUtils.escapeForJS(StringUtils.checkString(s, "")));
    }

    protected static String html(String s) {
        return StringUtils.escapeForHTML(StringUtils.checkString(s, ""));
    }
}
