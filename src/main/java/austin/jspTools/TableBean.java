package austin.jspTools;

import austin.context.AustinContext;
import austin.db.IRowDataSource;
import austin.enum_.gen.SortingOrderEnum;
import austin.gendb.GenPerUcsUserConsoleSetting;
import austin.gendb.GenPerUcsUserConsoleSettingTable;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.security.interfaces.IUserData;
import austin.util.StringUtils;
import austin.web.webobjects.Form;
import austin.web.webobjects.controls.InputCtrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletRequest;

/**
 * A titled table of a page. Rows are added as cells of HTML; displayTable shows them, sorted by a
 * column and a page of rows at a time when the page asks for it (setSortColumns, setPageSize) or
 * the user configured the table (setConfigurable: rows per page, sort and hidden columns kept in
 * tper_ucs_user_console_setting, edited on the configure-table page). Clicking a column header or
 * a page link posts the page's table form, which the page prints with {@code displayForm}, with
 * the request parameters table_sort_column, table_sort_order and table_start_at_row. Instead of
 * rows, a table may read its rows from an IRowDataSource (ds_table_start_at_row). Type 1 shows
 * the first cell of each row as a label.
 */
public class TableBean {

    public static final int TYPE_LIST = 0;
    public static final int TYPE_PROPERTIES = 1;

    private static class Row {
        Object[] cells;
        String[] attrs;
        int[] colspans;
        boolean header;
        String before = "";
        String after = "";
    }

    private final ServletRequest request;
    private final AustinContext ctx;
    private final int subMenu;
    private final String title;
    private final int columns;
    private final String[] headers;
    private final String[] widths;
    private final String tableAttrs;
    private final List<Row> rows = new ArrayList<Row>();
    private final List<String[]> extraHeaders = new ArrayList<String[]>();

    private int type = TYPE_LIST;
    private String msgIfEmpty = "";
    private boolean[] sortColumns;
    private boolean sorted = true;
    private int defaultSortColumn = -1;
    private int sortColumn = -1;
    private String sortOrder;
    private int pageSize = 0;
    private boolean configurable;
    private GenPerUcsUserConsoleSetting setting;
    private Set<String> hiddenColumns = new HashSet<String>();
    private boolean alwaysShowFirstHeader;
    private String rightCell = "";
    private String outerTableInfo;
    private IRowDataSource dataSource;

    public TableBean(ServletRequest request, AustinContext ctx, int subMenu, String title, int columns, String[] headers,
            String[] widths) {
        this(request, ctx, subMenu, title, columns, headers, widths, "");
    }

    /**
     * @param request the request whose table_* parameters sort and page the table, or null
     * @param headers the column titles, or null for none
     * @param widths the widths of the columns ("30%"), or null
     * @param tableAttrs more attributes of the table tag ("width='100%'")
     */
    public TableBean(ServletRequest request, AustinContext ctx, int subMenu, String title, int columns, String[] headers,
            String[] widths, String tableAttrs) {
        this.request = request;
        this.ctx = ctx;
        this.subMenu = subMenu;
        this.title = title == null ? "" : title;
        this.columns = columns;
        // The headers are copied, so later changes to the caller's array do not alter the table.
        this.headers = headers == null || headers.length == 0 ? null : headers.clone();
        this.widths = widths == null || widths.length == 0 ? null : widths;
        this.tableAttrs = tableAttrs == null ? "" : tableAttrs;
    }

    private String param(String name) {
        return request == null ? null : request.getParameter(name);
    }

    /** Starts the table: its rows are sorted (true) or kept in the order they were added (false). */
    public void startTable(boolean sortable) {
        sorted = sortable;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMsgIfEmpty(String msg) {
        msgIfEmpty = msg == null ? "" : msg;
    }

    /** Which columns can be sorted by clicking their header. */
    public void setSortColumns(boolean[] sortColumns) {
        this.sortColumns = sortColumns;
    }

    /** Keeps the rows in the order they were added. */
    public void dontSort() {
        sorted = false;
    }

    public void setDefaultSortColumn(int column) {
        defaultSortColumn = column;
    }

    public void setSortColumn(int column) {
        sortColumn = column;
    }

    /** The column the rows are sorted by: the request's, else the user's, else the default; -1 for none. */
    public int getSortColumn() {
        // A column set by the page outranks both the request and the saved settings.
        if (sortColumn >= 0) return sortColumn;
        int c = StringUtils.checkInt(param("table_sort_column"), -1);
        // The saved sort names its column by header text with tags stripped, so it applies only
        // while a header with exactly that text exists; otherwise the default column is used.
        if (c < 0 && setting() != null) c = indexOfHeader(sortData()[0]);
        return c >= 0 ? c : defaultSortColumn;
    }

    /** Sorts in this order (a SortingOrderEnum db value) whatever the request says. */
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /** The sort order, a SortingOrderEnum db value. */
    public String getSortOrder() {
        if (sortOrder != null) return sortOrder;
        String o = param("table_sort_order");
        // The saved order applies only when the request carries neither an order nor a column.
        // refresh disables both fields so they are not posted, and the table falls back to the
        // user's saved sort.
        if (StringUtils.isEmpty(o) && setting() != null && StringUtils.isEmpty(param("table_sort_column"))) o = sortData()[1];
        // Any value but the descending one, null included, means ascending.
        return SortingOrderEnum.DESCENDING_ENUM.db.equals(o) ? SortingOrderEnum.DESCENDING_ENUM.db : SortingOrderEnum.ASCENDING_ENUM.db;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** Shows a link to configure the table and applies the user's configuration of it. */
    public void setConfigurable(boolean configurable) {
        this.configurable = configurable;
        // Forgets the settings read, so the next setting() reads them again for the new state.
        setting = null;
        hiddenColumns = new HashSet<String>();
    }

    private GenPerUcsUserConsoleSetting setting() {
        // Without configurable or a ctx, no user settings apply: no saved sort, page size or
        // hidden columns.
        if (!configurable || ctx == null) return null;
        if (setting == null) {
            try {
                setting = GenPerUcsUserConsoleSettingTable.getUserConsoleSetting(ctx, ctx.getCompanyId(),
                    ((IUserData) ctx.getSecurityContext()).getUserId(), ctx.getPageId(subMenu));
                // Hidden columns are stored as header texts separated by '|': "Name|Date" hides
                // the columns headed Name and Date. An empty value splits to one empty text, which
                // is removed so no empty header counts as hidden.
                hiddenColumns = new HashSet<String>(Arrays.asList(StringUtils.checkString(setting.getHideColumns()).split("\\|")));
                hiddenColumns.remove("");
            } catch (Exception e) {
                // On failure setting stays null, so the next call reads the settings again.
                throw new IllegalStateException("cannot read the table settings", e);
            }
        }
        return setting;
    }

    private String[] sortData() {
        String s = StringUtils.checkString(setting().getSortData());
        int sep = s.indexOf('|');
        // "Name|x" gives {"Name", "x"}; without a '|' the whole text is the column and the order
        // is ascending.
        return sep < 0 ? new String[] {s, SortingOrderEnum.ASCENDING_ENUM.db} : new String[] {s.substring(0, sep), s.substring(sep + 1)};
    }

    private int indexOfHeader(String name) {
        if (headers == null || StringUtils.isEmpty(name)) return -1;
        for (int i = 0; i < headers.length; i++) {
            if (name.equals(text(headers[i]))) return i;
        }
        return -1;
    }

    /** Whether the user hid a column of a configurable table. */
    public boolean isColumnHidden(int column) {
        // Hidden columns apply only once the settings are read; a column beyond the headers is
        // never hidden.
        return setting() != null && headers != null && column < headers.length && hiddenColumns.contains(text(headers[column]));
    }

    public void setAlwaysShowFirstHeader(boolean show) {
        alwaysShowFirstHeader = show;
    }

    /** Something shown at the right of the title bar, such as a button. */
    public void setRightCell(String html) {
        rightCell = html == null ? "" : html;
    }

    /** Attributes of a table put around the whole table ("width=100%"). */
    public void setOuterTableInfo(String info) {
        outerTableInfo = info;
    }

    public void setDataSource(IRowDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /** A further header row, shown where it is added among the rows. */
    public void addHeader(String[] cells) {
        addHeader(cells, null);
    }

    public void addHeader(String[] cells, String[] attrs) {
        Row r = row(cells, attrs, null);
        r.header = true;
        rows.add(r);
    }

    private Row row(Object[] cells, String[] attrs, int[] colspans) {
        Row r = new Row();
        // A null row has no cells. The arrays are copied, so the caller may reuse them.
        r.cells = cells == null ? new Object[0] : cells.clone();
        r.attrs = attrs == null ? null : attrs.clone();
        r.colspans = colspans == null ? null : colspans.clone();
        return r;
    }

    public void addRow(String[] cells) {
        rows.add(row(cells, null, null));
    }

    /** A row whose cells have attributes of their own ("colspan=2 align=center"). */
    public void addRow(String[] cells, String[] attrs) {
        rows.add(row(cells, attrs, null));
    }

    /** A row whose cells span the given numbers of columns. */
    public void addRow(String[] cells, int[] colspans) {
        rows.add(row(cells, null, colspans));
    }

    /** A row of HTML and controls; the controls are added to the form. */
    public void addRow(Object[] cells, Form form) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] instanceof InputCtrl && form != null) form.addCtrl((InputCtrl) cells[i]);
        }
        rows.add(row(cells, null, null));
    }

    /** A row put between before and after (such as a form's tags); a header row when header is true. */
    public void addRow(String[] cells, String[] attrs, boolean header, String before, String after) {
        Row r = row(cells, attrs, null);
        r.header = header;
        r.before = before == null ? "" : before;
        r.after = after == null ? "" : after;
        rows.add(r);
    }

    /**
     * A row as the one above, with column spans; a collapsible row shows its title only, a click on
     * which unfolds (and folds again) its cells.
     */
    public void addRow(String[] cells, String[] attrs, int[] colspans, boolean header, String before, String after,
                       boolean collapsible, String title) {
        Object[] c = cells;
        if (collapsible) {
            String id = "fold_" + rows.size();
            c = new Object[cells.length];
            // Each cell is wrapped in a hidden div whose class is taken from the row's position.
            // The title link that toggles that class goes before the first cell, so a collapsible
            // row needs at least one cell.
            for (int i = 0; i < c.length; i++) c[i] = "<div class='" + id + "' style='display:none'>" + cells[i] + "</div>";
            c[0] = "<a href='#' onclick=\"var d = document.getElementsByClassName('" + id + "'); for (var i = 0; i < d.length; i++)"
                + " d[i].style.display = d[i].style.display == 'none' ? '' : 'none'; return false\">" + title + "</a>" + c[0];
        }
        Row r = row(c, attrs, colspans);
        r.header = header;
        r.before = before == null ? "" : before;
        r.after = after == null ? "" : after;
        rows.add(r);
    }

    /** The number of rows: those added, or those of the data source. */
    public int getNumberOfRows() {
        // With a data source, the added rows are not counted; otherwise header rows are left out.
        if (dataSource != null) {
            try {
                return dataSource.getRowCount(ctx);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        int n = 0;
        for (Row r : rows) if (!r.header) n++;
        return n;
    }

    private int rowsPerPage() {
        // A page size the user saved replaces the page's when it is positive.
        if (setting() != null && setting().getPageSize() > 0) return setting().getPageSize();
        return pageSize;
    }

    /** The first row shown (counted from 0). */
    public int getTableStartAtRow() {
        // A missing, non-numeric or negative start row means the first row.
        return Math.max(0, StringUtils.checkInt(param("table_start_at_row"), 0));
    }

    /** The first row read from the data source (counted from 0). */
    public int getDsStartAtRow() {
        return Math.max(0, StringUtils.checkInt(param("ds_table_start_at_row"), 0));
    }

    public boolean doSearch() {
        return StringUtils.checkBoolean(param("table_do_search"), false);
    }

    public int getSearchColumn() {
        return StringUtils.checkInt(param("table_search_column"), 0);
    }

    /** How the search string is compared: "contains", "starts" or "equals". */
    public String getSearchFunction() {
        return StringUtils.checkString(param("table_search_function"), "contains");
    }

    public String getSearchString() {
        return StringUtils.checkString(param("table_search_string"));
    }

    public boolean isNegateSearchFunction() {
        return StringUtils.checkBoolean(param("table_negate_search_function"), false);
    }

    public boolean isHideSearch() {
        return StringUtils.checkBoolean(param("table_hide_search"), false);
    }

    private boolean matchesSearch(Object[] cells) {
        int c = getSearchColumn();
        String v = c < cells.length ? text(cells[c]).toLowerCase() : "";
        String s = getSearchString().toLowerCase();
        String f = getSearchFunction();
        // Matching ignores case: "starts" with "ab" matches "Abc". Any other function name means
        // "contains", and negation flips the result. A search column past the row's cells compares
        // against an empty text.
        boolean m = "equals".equals(f) ? v.equals(s) : "starts".equals(f) ? v.startsWith(s) : v.indexOf(s) >= 0;
        return m != isNegateSearchFunction();
    }

    /** The text of a cell without its tags, for sorting and matching. */
    private static String text(Object cell) {
        // "<b>12</b>&nbsp;" gives "12", so tagged numbers still sort as numbers and searches match
        // the visible text.
        return cell == null ? "" : cell.toString().replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
    }

    private static int compareCells(Object a, Object b) {
        String x = text(a);
        String y = text(b);
        Double dx = number(x);
        Double dy = number(y);
        // Numbers compare by value, so "9" sorts before "10", and any number sorts before any
        // text. Two texts compare ignoring case.
        if (dx != null && dy != null) return Double.compare(dx, dy);
        if (dx != null) return -1;
        if (dy != null) return 1;
        return x.compareToIgnoreCase(y);
    }

    private static Double number(String s) {
        try {
            return Double.valueOf(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private boolean isSortable(int column) {
        // A column sorts only while sorting is on and setSortColumns marked that column.
        return sorted && sortColumns != null && column >= 0 && column < sortColumns.length && sortColumns[column];
    }

    public String displayTable() {
        final int sortCol = getSortColumn();
        final boolean asc = !SortingOrderEnum.DESCENDING_ENUM.db.equals(getSortOrder());
        int perPage = rowsPerPage();
        List<Row> shown = new ArrayList<Row>();
        int total;
        int start;
        if (dataSource != null) {
            start = getDsStartAtRow();
            try {
                total = dataSource.getRowCount(ctx);
                // The data source sorts and pages itself: it gets the start row, the page size
                // computed here, and the sort column or -1. The search then filters only the rows
                // of this page, while total still counts every row of the source.
                Object[] data = dataSource.getRows(ctx, start, perPage, isSortable(sortCol) ? sortCol : -1, asc);
                for (Object d : data) {
                    if (!doSearch() || matchesSearch((Object[]) d)) shown.add(row((Object[]) d, null, null));
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read the rows of " + title, e);
            }
        } else {
            List<Row> body = new ArrayList<Row>();
            // Header rows survive any search.
            for (Row r : rows) if (r.header || !doSearch() || matchesSearch(r.cells)) body.add(r);
            // Header rows mark places among the rows, so a table with any header row is never
            // sorted, only searched and paged.
            if (isSortable(sortCol) && !hasHeaderRows()) {
                Collections.sort(body, new Comparator<Row>() {
                    public int compare(Row a, Row b) {
                        Object x = sortCol < a.cells.length ? a.cells[sortCol] : null;
                        Object y = sortCol < b.cells.length ? b.cells[sortCol] : null;
                        // Descending swaps the arguments instead of reversing the list.
                        // Collections.sort is stable, so equal cells keep the order they were
                        // added in either direction.
                        return asc ? compareCells(x, y) : compareCells(y, x);
                    }
                });
            }
            total = body.size();
            start = getTableStartAtRow();
            // A start row past the end, as when a search leaves fewer rows, shows the first page.
            if (start >= total) start = 0;
            // With 45 rows, 20 per page and a start of 40, rows 40 to 44 are shown. A page size of
            // 0 shows every row.
            int end = perPage > 0 ? Math.min(total, start + perPage) : total;
            shown = body.subList(start, end);
        }

        StringBuffer b = new StringBuffer();
        if (outerTableInfo != null) b.append("<table ").append(outerTableInfo).append("><tr><td>");
        // displayTable needs a ctx, unlike the settings lookups, which skip a null one.
        b.append(ctx.getGUIContext().getLook().startNamedParagraph(subMenu, title, -1, titleCells(sortCol)));
        b.append("<table class='tableBean' border=0 cellspacing=1 cellpadding=3 width='100%' ").append(tableAttrs).append(">");
        // The header row is left out only when the table is empty, has a message for that case and
        // alwaysShowFirstHeader is off.
        if (headers != null && (total > 0 || alwaysShowFirstHeader || msgIfEmpty.length() == 0)) {
            b.append("<tr class='tableHeader' bgcolor='#d8d8d8'>");
            for (int i = 0; i < headers.length; i++) {
                if (isColumnHidden(i)) continue;
                b.append("<th nowrap").append(width(i)).append(">").append(headerCell(i, sortCol, asc)).append("</th>");
            }
            b.append("</tr>");
        }
        if (total == 0 && msgIfEmpty.length() > 0) {
            b.append("<tr><td colspan=").append(columns).append(">").append(msgIfEmpty).append("</td></tr>");
        }
        int n = 0;
        for (Row r : shown) {
            b.append(r.before).append(r.header ? "<tr class='tableHeader' bgcolor='#d8d8d8'>"
                : "<tr bgcolor='" + (n++ % 2 == 0 ? "#ffffff" : "#f4f4f4") + "'>");
            for (int i = 0; i < r.cells.length; i++) {
                if (isColumnHidden(i)) continue;
                // A properties table shows each row's first cell as a label (th).
                String tag = r.header || (type == TYPE_PROPERTIES && i == 0) ? "th" : "td";
                b.append('<').append(tag);
                if (tag.equals("th")) b.append(" align=left valign=top nowrap");
                if (r.attrs != null && i < r.attrs.length && r.attrs[i] != null) b.append(' ').append(r.attrs[i]);
                if (r.colspans != null && i < r.colspans.length && r.colspans[i] > 1) b.append(" colspan=").append(r.colspans[i]);
                // Column widths go only on the cells of rows without attributes and column spans,
                // whose cells line up with the columns.
                if (r.attrs == null && r.colspans == null) b.append(width(i));
                b.append('>').append(r.cells[i] == null ? "" : r.cells[i].toString()).append("</").append(tag).append('>');
            }
            b.append("</tr>").append(r.after);
        }
        if (perPage > 0 && total > perPage) b.append(pager(start, perPage, total));
        b.append("</table>");
        b.append(ctx.getGUIContext().getLook().endParagraph());
        if (outerTableInfo != null) b.append("</td></tr></table>");
        return b.toString();
    }

    private boolean hasHeaderRows() {
        for (Row r : rows) if (r.header) return true;
        return false;
    }

    private String width(int column) {
        return widths != null && column < widths.length && widths[column] != null ? " width='" + widths[column] + "'" : "";
    }

    private String headerCell(int column, int sortCol, boolean asc) {
        String h = headers[column] == null ? "" : headers[column];
        if (!isSortable(column)) return h;
        // A click on the current ascending column sorts it descending; every other click sorts
        // ascending.
        String order = column == sortCol && asc ? SortingOrderEnum.DESCENDING_ENUM.db : SortingOrderEnum.ASCENDING_ENUM.db;
        String mark = column == sortCol ? (asc ? " &#9650;" : " &#9660;") : "";
        return "<a href='#' onclick=\"table_sort(" + column + ", '" + order + "'); return false\">" + h + "</a>" + mark;
    }

    private String pager(int start, int perPage, int total) {
        // Data-source tables page with their own parameter, which moves the data source's start
        // row rather than the list's.
        String param = dataSource != null ? "ds_table_start_at_row" : "table_start_at_row";
        StringBuffer b = new StringBuffer("<tr><td colspan=").append(columns).append(" align=right nowrap>");
        if (start > 0) {
            b.append("<a href='#' onclick=\"table_page('").append(param).append("', ").append(Math.max(0, start - perPage))
                .append("); return false\">&lt;&lt; Previous</a>&nbsp;");
        }
        // With start 20, 20 per page and 45 rows, this shows "Rows 21 - 40 of 45", with Previous
        // going to 0 and Next to 40.
        b.append("Rows ").append(start + 1).append(" - ").append(Math.min(total, start + perPage)).append(" of ").append(total);
        if (start + perPage < total) {
            b.append("&nbsp;<a href='#' onclick=\"table_page('").append(param).append("', ").append(start + perPage)
                .append("); return false\">Next &gt;&gt;</a>");
        }
        return b.append("</td></tr>").toString();
    }

    /** The title bar's right cells: the right cell and, for a configurable table, the configure link. */
    private String titleCells(int sortCol) {
        StringBuffer b = new StringBuffer();
        if (rightCell.length() > 0) b.append("<td align=right>").append(rightCell).append("</td>");
        if (configurable && headers != null) {
            StringBuffer h = new StringBuffer("\"");
            for (int i = 0; i < headers.length; i++) {
                // The configure page gets every header as text: the first prefixed with '*', each
                // sortable one followed by '*', each ended by '|'. Headers Name (sortable) and
                // Date give "*Name*|Date|", in quotes.
                h.append(i == 0 ? "*" : "").append(text(headers[i])).append(isSortable(i) ? "*" : "").append('|');
            }
            h.append('"');
            String url = Tools.getURL(ctx, ResourceList.PAGE_OBJ_CONFIGURE_TABLE) + "?tableId=" + subMenu + "&sortable="
                + (sortColumns != null && sorted) + "&headers=" + encode(h.toString());
            // The URL is escaped for the single-quoted JavaScript string it sits in.
            b.append("<td align=right nowrap><a href='#' onclick=\"window.open('").append(StringUtils.escapeForJS(url))
                .append("', 'configure_table', 'width=420,height=480,resizable=yes,scrollbars=yes'); return false\">")
                .append("<font color='#ffffff'>[configure]</font></a></td>");
        }
        return b.toString();
    }

    private static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String[] TABLE_PARAMS = {"table_sort_column", "table_sort_order", "table_start_at_row",
        "ds_table_start_at_row"};

    /** The hidden fields repeating the request's parameters but those of the tables. */
    public static String displayFormElements(ServletRequest request) {
        StringBuffer b = new StringBuffer();
        for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            // Table parameters are left to displayForm, which writes each of them once.
            if (Arrays.asList(TABLE_PARAMS).contains(name)) continue;
            for (String v : request.getParameterValues(name)) {
                b.append(hidden(name, v));
            }
        }
        return b.toString();
    }

    private static String hidden(String name, String value) {
        return "<input type=hidden name='" + StringUtils.escapeForHTML(name) + "' value='" + StringUtils.escapeForHTML(value) + "'>";
    }

    /**
     * The form a page's tables post to sort and page themselves: it repeats the request's
     * parameters and its current sort, so paging keeps the sort and sorting starts at row 1.
     */
    public static String displayForm(AustinContext ctx, ServletRequest request, int subMenu) {
        return displayForm(ctx, request, subMenu, false);
    }

    /** As displayForm; with keepPosition the form also keeps the row the table starts at. */
    public static String displayForm(AustinContext ctx, ServletRequest request, int subMenu, boolean keepPosition) {
        StringBuffer b = new StringBuffer(displayFormElements(request));
        for (String p : TABLE_PARAMS) {
            // Unless keepPosition is set, the start rows are not carried over, so the form posts
            // back to the first page.
            if (!keepPosition && p.endsWith("start_at_row")) continue;
            if (request.getParameter(p) != null) b.append(hidden(p, request.getParameter(p)));
        }
        return displayForm(ctx, subMenu, b.toString());
    }

    /** The table form with the given hidden fields. */
    public static String displayForm(AustinContext ctx, int subMenu, String hiddenInputs) {
        StringBuffer b = new StringBuffer(hiddenInputs);
        for (String p : TABLE_PARAMS) {
            // The page's script sets f.table_sort_column, f.table_sort_order and both start-row
            // fields, so each must exist as a field. A field is added only when hiddenInputs lacks
            // one written as hidden() writes it (name='...'), so none appears twice.
            if (hiddenInputs.indexOf("name='" + p + "'") < 0) b.append("<input type=hidden name='").append(p).append("'>");
        }
        // table_sort clears both start rows, so a new sort starts on the first page. table_page
        // sets only the start row the pager names, so the sort fields posted with it keep the
        // sort.
        return "<form method=post name=table_form action='" + Tools.getURL(ctx, subMenu) + "'>" + b + "</form>\n"
            + "<script language='JavaScript'>\n"
            + "function table_sort(column, order) { var f = document.table_form; f.table_sort_column.value = column; "
            + "f.table_sort_order.value = order; f.table_start_at_row.value = ''; f.ds_table_start_at_row.value = ''; f.submit(); }\n"
            + "function table_page(param, start) { var f = document.table_form; f.elements[param].value = start; f.submit(); }\n"
            // the configure popup (utils/configure_table) calls refresh on saving: the tables drawn again in the saved sort
            + "function refresh() { var f = document.table_form; f.table_sort_column.disabled = f.table_sort_order.disabled = true; f.submit(); }\n"
            + "</script>\n";
    }
}
