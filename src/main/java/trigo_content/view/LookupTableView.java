package trigo_content.view;

import austin.context.AustinContext;
import austin.enum_.gen.UserSettingEnum;
import austin.gendb.GenPerUcsUserConsoleSetting;
import austin.gendb.GenPerUcsUserConsoleSettingTable;
import austin.jspTools.TableBean;
import austin.security.interfaces.IUserData;
import austin.security.interfaces.IUserSettingMgr;
import austin.util.StringUtils;

import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletRequest;

import trigo_content.interfaces.ILookupTable;
import trigo_element.interfaces.IIdSource;
import trigo_element.interfaces.INode;

/**
 * The rows of a lookup table as the lookup popup shows them: a table of their values in which a
 * row's key, clicked, is handed to the page's returnToParent(key), and the row of the key the
 * field holds.
 */
public class LookupTableView {

    private final AustinContext ctx;
    private final ILookupTable table;

    public LookupTableView(AustinContext ctx, ILookupTable table) {
        this.ctx = ctx;
        this.table = table;
    }

    private List columns() {
        return table.getColumns();
    }

    private String[] headers() {
        List cols = columns();
        String[] h = new String[cols.size()];
        for (int i = 0; i < h.length; i++) h[i] = StringUtils.escapeForHTML(((INode) cols.get(i)).getName());
        return h;
    }

    private String[] cells(int rowId, boolean links) {
        List cols = columns();
        INode keyNode = table.getKeyNode();
        String[] cells = new String[cols.size()];
        for (int i = 0; i < cells.length; i++) {
            INode n = (INode) cols.get(i);
            String v = table.getValue(rowId, n);
            cells[i] = StringUtils.escapeForHTML(v);
            // Only the key column gets the link, matched by node id, and only when links are asked
            // for and the table has a key node.
            if (links && keyNode != null && n.getId() == keyNode.getId()) {
                // The value is JS-escaped for the quoted string, then HTML-escaped because it sits
                // in an attribute; the browser undoes the HTML escaping before the script runs, so
                // this order must stay.
                cells[i] = "<a href='#' onclick=\"returnToParent('" + StringUtils.escapeForHTML(StringUtils.escapeForJS(v)) + "'); return false\">"
                    + cells[i] + "</a>";
            }
        }
        return cells;
    }

    /**
     * A table without a key node gives every row the key "", which no non-empty key matches.
     */
    private String key(int rowId) {
        return table.getKeyNode() == null ? "" : table.getValue(rowId, table.getKeyNode());
    }

    private String error(int subMenu, String error) {
        return ctx.getGUIContext().getLook().startParagraph(subMenu, "Attention!", -1) + StringUtils.escapeForHTML(error)
            + ctx.getGUIContext().getLook().endParagraph();
    }

    /** The row of the key (the field's value): its values, or a note that the table has none; "" for no key. */
    public String toHtml_KeyLookupTable(ServletRequest request, int subMenu, String key, String error, boolean hasError) {
        if (hasError) return error(subMenu, error);
        if (StringUtils.isEmpty(key)) return "";
        TableBean tb = new TableBean(null, ctx, subMenu, "Current Value of " + StringUtils.escapeForHTML(table.getName()), columns().size(),
            headers(), null, "");
        // Shown when no row's key equals the given key.
        tb.setMsgIfEmpty("The key [" + StringUtils.escapeForHTML(key) + "] is not in the lookup table.");
        // Every row holding the key is added, so a key found in several rows shows several rows.
        for (int id : table.getRowIds()) {
            if (key.equals(key(id))) tb.addRow(cells(id, true));
        }
        return tb.displayTable();
    }

    /**
     * The rows of the table, those of ids only (all for null), sorted by a column clicked (by the
     * key at first); with rememberSort and the user's setting "remember lookup table sorts", the
     * last sort of the table is kept for the user. The row of the key is in bold; unless readOnly,
     * a row's key picks it. title and emptyMsg: the table's (null: its name, and a note).
     */
    public String toHtml_rememberSort(ServletRequest request, int subMenu, boolean rememberSort, String key, boolean readOnly,
            String title, String emptyMsg, String error, boolean hasError, IIdSource ids) throws Exception {
        if (hasError) return error(subMenu, error);
        String[] headers = headers();
        TableBean tb = new TableBean(request, ctx, subMenu, title == null ? StringUtils.escapeForHTML(table.getName()) : title, headers.length,
            headers, null, "");
        tb.setMsgIfEmpty(emptyMsg == null ? "There are no rows." : emptyMsg);
        boolean[] sortable = new boolean[headers.length];
        Arrays.fill(sortable, true);
        tb.setSortColumns(sortable);
        // indexOf gives -1 when there is no key node or it is not a column; the sort then starts
        // on column 0.
        tb.setDefaultSortColumn(Math.max(0, columns().indexOf(table.getKeyNode())));
        // The sort is remembered only when the caller asks for it and the user's setting reads
        // true, with false as the fallback.
        if (rememberSort && StringUtils.checkBoolean(((IUserSettingMgr) ctx.getSecurityContext()).getUserSettingValue(
                UserSettingEnum.REMEMBER_LOOKUP_TABLE_SORTS_ENUM.db, "DEFAULT_INSTANCE"), false)) {
            rememberSort(request, subMenu, tb);
        }
        int[] shown = ids == null ? table.getRowIds() : ids.getIds();
        // The clone is sorted so ids can be looked up by binary search, leaving the array
        // getRowIds returned in its order.
        int[] rows = table.getRowIds().clone();
        Arrays.sort(rows);
        // Rows appear in the order of the ids given; ids not in the table are skipped, and an id
        // given twice shows its row twice.
        for (int id : shown) {
            if (Arrays.binarySearch(rows, id) < 0) continue;
            String[] cells = cells(id, !readOnly);
            // Bold wraps whole cells, links included.
            if (!StringUtils.isEmpty(key) && key.equals(key(id))) {
                for (int i = 0; i < cells.length; i++) cells[i] = "<b>" + cells[i] + "</b>";
            }
            tb.addRow(cells);
        }
        return tb.displayTable();
    }

    /** Keeps the sort the request asks for as the user's sort of the table, or applies the one kept. */
    private void rememberSort(ServletRequest request, int subMenu, TableBean tb) throws Exception {
        // The setting is kept per page and table: page 12 and table 7 give the key "12_7".
        GenPerUcsUserConsoleSetting s = GenPerUcsUserConsoleSettingTable.getUserConsoleSetting(ctx, ctx.getCompanyId(),
            ((IUserData) ctx.getSecurityContext()).getUserId(), ctx.getPageId(subMenu) + "_" + table.getId());
        String column = request.getParameter("table_sort_column");
        // A request choosing a column stores "column|order"; column 2 is stored as "2|" followed
        // by the order.
        if (column != null) {
            s.setSortData(column + "|" + tb.getSortOrder());
            GenPerUcsUserConsoleSettingTable.updateUserConsoleSetting(ctx, s);
        } else if (s.getSortData().indexOf('|') > 0) {
            String[] kept = s.getSortData().split("\\|");
            tb.setSortColumn(StringUtils.checkInt(kept[0], -1));
            // split drops a trailing empty part, so "2|" yields one part and leaves the order as
            // it is.
            if (kept.length > 1) tb.setSortOrder(kept[1]);
        }
    }
}
