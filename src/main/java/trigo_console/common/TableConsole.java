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
public abstract class TableConsole extends AbstractConsole {

    protected TableConsole(AustinContext ctx, HttpServletRequest request, JspWriter out, int subMenu) {
        super(ctx, request, out, subMenu);
    }

    /** The name of the table form. */
    protected abstract String getFormName();

    /** The page the table form posts to. */
    protected abstract int getActionPage();

    protected abstract TableBean getTable() throws Exception;

    public abstract ButtonList getButtons() throws Exception;

    public abstract String getJS() throws Exception;

    public void startTableForm() throws IOException {
        out.println("<form method=post name=" + getFormName() + " action='" + Tools.getURL(ctx, getActionPage()) + "' onsubmit='return true'>");
    }

    public void display() throws Exception {
        String msg = (String) request.getAttribute("showMessage");
        if (!StringUtils.isEmpty(msg)) out.println(msg);
        TableBean table = getTable();
        // Taken from the table built, so getTotalRows reflects what display wrote.
        totalRows = table.getNumberOfRows();
        out.println(table.displayTable());
    }

    /** The rows per page the user set for the table, else the setting of that name, else 20. */
    protected int getRowsPerPage(TableRowsPerPageEnum table) throws Exception {
        // The user's own setting comes first. If none is set, the configuration value named after
        // the table is used, defaulting to "20".
        String n = ((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(UserSettingEnum.TABLE_ROWS_PER_PAGE_ENUM.db, table.db);
        int rows = StringUtils.checkInt(n == null ? Configuration.getValue(table.db, "20") : n, 20);
        // A non-numeric value gives 20, and so does zero or a negative number. Example: "0" gives
        // 20, "50" gives 50.
        return rows > 0 ? rows : 20;
    }

    protected static String hidden(String name, Object value) {
        // Only the value is escaped for HTML; the name is written as given.
        return "<input type=hidden name=" + name + " value='" + StringUtils.escapeForHTML(String.valueOf(value)) + "'>";
    }

    protected static String js(String s) {
        // Escaped for JavaScript first and HTML second, so it can sit in a JavaScript string
        // inside an HTML attribute. Null becomes "".
        return StringUtils.escapeForHTML(StringUtils.escapeForJS(StringUtils.checkString(s, "")));
    }

    protected static String html(String s) {
        return StringUtils.escapeForHTML(StringUtils.checkString(s, ""));
    }
}
