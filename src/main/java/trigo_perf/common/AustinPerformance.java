/*
 * Collects timing figures in static state shared by every request thread, and each read or write
 * of that state holds the class lock. update adds a page's server time to the urlPerf slot of its
 * page id, and queryDone adds each database statement's time both to the statement's totals and to
 * the totals of the page that ran it. flushToDb swaps in a fresh page array, then writes the old
 * one to the database as one snapshot. reset clears only the statement figures. The two display
 * methods copy the figures under the lock, then build sortable HTML tables from the copies through
 * sort and tableStart.
 */
package trigo_perf.common;

import austin.context.AustinContext;
import austin.db.QueryXML;
import austin.gendb.GenPfmPfiPerfIndex;
import austin.gendb.GenPfmPfiPerfIndexTable;
import austin.gendb.GenPfmPfmPerformance;
import austin.gendb.GenPfmPfmPerformanceTable;
import austin.gendb.GenTable;
import austin.locale.AustinPage;
import austin.locale.PageList;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

/**
 * The performance figures of the process since its start (or the last flush or reset): the server
 * time of each page, kept per page id in urlPerf, and the time the database statements take, per
 * statement (QueryXML ids) and per page that ran them.
 */
public class AustinPerformance {

    /** Visits and times (ms) of one page, or runs and times of one statement. */
    public static class PagePerf {
        /**
         * The number of add calls; min means nothing while count is still 0.
         */
        public int count;
        public long total;
        public long max;
        public long min;

        /**
         * The first sample sets min directly, because min starts at 0 and Math.min would keep it
         * there. For example, add(30) then add(10) gives min 10, max 30, total 40 and count 2.
         * Callers hold the class lock, since this method has no lock of its own.
         */
        void add(long millis) {
            min = count == 0 ? millis : Math.min(min, millis);
            max = Math.max(max, millis);
            total += millis;
            count++;
        }
    }

    /** A statement's figures, with the parameters of its three slowest runs. */
    private static class QueryPerf extends PagePerf {
        /**
         * Slot 0 is the slowest run. Times start at -1, so any run, even one of 0 ms, fills an
         * empty slot.
         */
        final String[] slowestArgs = {"", "", ""};
        final long[] slowestTimes = {-1, -1, -1};

        /**
         * Keeps the top three in descending order. It finds the first slot with a smaller time,
         * shifts the later slots down one (dropping the third), and writes the run there. For
         * example, {50, 20, -1} with 30 becomes {50, 30, 20}. A run equal to a stored time does
         * not displace it, because the test is a strict >.
         */
        void add(long millis, Object[] params) {
            add(millis);
            for (int i = 0; i < 3; i++) {
                if (millis > slowestTimes[i]) {
                    for (int j = 2; j > i; j--) {
                        slowestTimes[j] = slowestTimes[j - 1];
                        slowestArgs[j] = slowestArgs[j - 1];
                    }
                    slowestTimes[i] = millis;
                    StringBuffer b = new StringBuffer();
                    for (int k = 0; params != null && k < params.length; k++) {
                        // Dates are shown through java.sql.Timestamp's text form. The parameters
                        // are joined with "|", and a null params array stores an empty string.
                        Object p = params[k] instanceof Date ? new java.sql.Timestamp(((Date) params[k]).getTime()) : params[k];
                        b.append(k > 0 ? "|" : "").append(p);
                    }
                    slowestArgs[i] = b.toString();
                    // Stops after the first slot is written; without this, the same run would also
                    // be written into the slots below.
                    return;
                }
            }
        }
    }

    /** The figures of each page, indexed by page id. */
    public static PagePerf[] urlPerf = newUrlPerf();

    /**
     * The start of the current page-counting period, renewed only by flushToDb.
     */
    private static Date since = new Date();

    /**
     * queries is keyed by QueryXML id. pageQueries is keyed by page name, in a TreeMap, so rows
     * start in name order, and the stable list sort keeps that order among ties.
     */
    private static final Map<Integer, QueryPerf> queries = new HashMap<Integer, QueryPerf>();
    private static final Map<String, Map<Integer, PagePerf>> pageQueries = new TreeMap<String, Map<Integer, PagePerf>>();

    /**
     * The array length is the highest page int ref plus one, so each listed page has a slot. Slots
     * of ids no page uses stay at zero and are skipped at flush.
     */
    private static PagePerf[] newUrlPerf() {
        int max = 0;
        for (AustinPage p : PageList.getPages()) max = Math.max(max, p.getIntRef());
        PagePerf[] perf = new PagePerf[max + 1];
        for (int i = 0; i < perf.length; i++) perf[i] = new PagePerf();
        return perf;
    }

    public static synchronized void update(int pageId, long millis) {
        // Ids outside the array, such as negative ones, are dropped without counting.
        if (pageId >= 0 && pageId < urlPerf.length) urlPerf[pageId].add(millis);
    }

    /** Counts a database statement run by the current page (austin.db.Query calls it). */
    public static void queryDone(String sql, Object[] params, long millis) {
        // The id and page name are looked up before taking the lock. "(no page)" is passed to
        // checkString as the fallback name.
        int id = QueryXML.getId(sql);
        String page = StringUtils.checkString(FuzaoThread.getCurrentJSP(), "(no page)");
        // The same run is added both to the statement's overall figures and to that page's figures
        // for the statement.
        synchronized (AustinPerformance.class) {
            QueryPerf q = queries.get(id);
            if (q == null) queries.put(id, q = new QueryPerf());
            q.add(millis, params);
            Map<Integer, PagePerf> m = pageQueries.get(page);
            if (m == null) pageQueries.put(page, m = new HashMap<Integer, PagePerf>());
            PagePerf p = m.get(id);
            if (p == null) m.put(id, p = new PagePerf());
            p.add(millis);
        }
    }

    /**
     * Stores the page figures as a snapshot (tpfm_pfi_perf_index and its rows of
     * tpfm_pfm_performance) and starts counting afresh.
     */
    public static void flushToDb() throws Exception {
        PagePerf[] perf;
        Date from;
        // The swap happens under the lock, so update calls after it count into the new array. The
        // old array is then written without the lock held.
        synchronized (AustinPerformance.class) {
            perf = urlPerf;
            from = since;
            urlPerf = newUrlPerf();
            since = new Date();
        }
        // The index row and its page rows share one transaction. On an exception, commit is
        // skipped, and cleanUp still runs in finally.
        AustinContext ctx = new AustinContext();
        try {
            ctx.getDBContext().useTransaction();
            GenPfmPfiPerfIndex index = new GenPfmPfiPerfIndex();
            index.setIndex(GenTable.nextId(ctx));
            index.setInfo("pages from " + from + " to " + since);
            index.setDate(since);
            GenPfmPfiPerfIndexTable.insert(ctx, index);
            for (int i = 0; i < perf.length; i++) {
                // Pages with no visits get no row. seq holds the page id, and the name is the page
                // URL, or the id as text when PageList has no page for it.
                if (perf[i].count == 0) continue;
                GenPfmPfmPerformance row = new GenPfmPfmPerformance();
                row.setProfileId(index.getIndex());
                row.setSeq(i);
                row.setName(PageList.get(i) == null ? "" + i : PageList.get(i).getURL());
                row.setElapsed(perf[i].total);
                row.setCount(perf[i].count);
                row.setMax(perf[i].max);
                row.setMin(perf[i].min);
                GenPfmPfmPerformanceTable.insert(ctx, row);
            }
            ctx.getDBContext().commit();
        } finally {
            ctx.getDBContext().cleanUp();
        }
    }

    /** Clears the database figures. */
    public static synchronized void reset(AustinContext ctx) {
        // The page figures in urlPerf and since stay as they are.
        queries.clear();
        pageQueries.clear();
    }

    /**
     * Each header's position equals the column index in the row arrays, which is the value sortBy
     * is compared with.
     */
    private static final String[] PAGE_HEADERS = {"Page", "Statements Run", "Database Time (ms)", "Avg (ms)", "Max (ms)"};
    private static final String[] QUERY_HEADERS = {"Statement", "Runs", "Total (ms)", "Avg (ms)", "Max (ms)", "Min (ms)"};

    /**
     * The database time of each page, sorted by a column (order 0 = largest first, 1 = smallest
     * first); the page of row expandRow (-1: every page) shows its statements. Its links call the
     * page's pageListSortForm, submitExpandDetail and queryDetailForm.
     */
    public static String displayDbPerf(HttpServletRequest request, AustinContext ctx, int subMenu, int sortBy, int order,
                                       Integer expandRow) {
        // Totals and per-statement copies are built under the lock, so the HTML is written outside
        // the lock from one consistent snapshot. The row columns are name, runs (as a Long, like
        // the other numbers), total, average and max.
        List<Object[]> rows = new ArrayList<Object[]>();
        Map<String, Map<Integer, PagePerf>> byStatement = new HashMap<String, Map<Integer, PagePerf>>();
        synchronized (AustinPerformance.class) {
            for (Map.Entry<String, Map<Integer, PagePerf>> e : pageQueries.entrySet()) {
                PagePerf sum = new PagePerf();
                Map<Integer, PagePerf> copy = new TreeMap<Integer, PagePerf>();
                for (Map.Entry<Integer, PagePerf> q : e.getValue().entrySet()) {
                    sum.count += q.getValue().count;
                    sum.total += q.getValue().total;
                    sum.max = Math.max(sum.max, q.getValue().max);
                    PagePerf c = new PagePerf();
                    c.count = q.getValue().count;
                    c.total = q.getValue().total;
                    c.max = q.getValue().max;
                    copy.put(q.getKey(), c);
                }
                byStatement.put(e.getKey(), copy);
                // Integer average, with Math.max guarding against a zero count; a total of 7 over
                // 2 runs shows 3.
                rows.add(new Object[] {e.getKey(), (long) sum.count, sum.total, sum.total / Math.max(1, sum.count), sum.max});
            }
        }
        sort(rows, sortBy, order);
        StringBuffer b = new StringBuffer(ctx.getGUIContext().getLook().startParagraph(subMenu, "Database Time per Page", -1));
        b.append(tableStart(PAGE_HEADERS, "pageListSortForm", sortBy, order));
        // A null expandRow becomes -2, which matches no row, while -1 opens every row. An open
        // row's link sends -2 to close it, and a closed row sends i, its position after sorting.
        int expand = expandRow == null ? -2 : expandRow.intValue();
        for (int i = 0; i < rows.size(); i++) {
            Object[] r = rows.get(i);
            boolean open = expand == -1 || expand == i;
            b.append("<tr><td><a href='' onclick='submitExpandDetail(").append(open ? -2 : i).append("); return false'>")
                .append(open ? "[-] " : "[+] ").append(StringUtils.escapeForHTML((String) r[0])).append("</a></td>");
            for (int c = 1; c < r.length; c++) b.append("<td align='right'>").append(r[c]).append("</td>");
            b.append("</tr>");
            if (!open) continue;
            // A page's statements are listed in id order, from its TreeMap copy.
            for (Map.Entry<Integer, PagePerf> q : byStatement.get(r[0]).entrySet()) {
                PagePerf p = q.getValue();
                b.append("<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;").append(queryLink(q.getKey())).append("</td><td align='right'>")
                    .append(p.count).append("</td><td align='right'>").append(p.total).append("</td><td align='right'>")
                    .append(p.total / Math.max(1, p.count)).append("</td><td align='right'>").append(p.max).append("</td></tr>");
            }
        }
        // The colspan matches the five page headers.
        if (rows.isEmpty()) b.append("<tr><td colspan='5'>No statements run since the last reset.</td></tr>");
        b.append("</table>");
        return b.append(ctx.getGUIContext().getLook().endParagraph()).toString();
    }

    /**
     * The figures of each statement, sorted as in displayDbPerf; a statement's link calls
     * queryDetailForm with its id and the parameters of its three slowest runs.
     */
    public static String displayQueryStatistics(HttpServletRequest request, AustinContext ctx, int subMenu, int sortBy,
                                                int order) {
        List<Object[]> rows = new ArrayList<Object[]>();
        synchronized (AustinPerformance.class) {
            for (Map.Entry<Integer, QueryPerf> e : queries.entrySet()) {
                QueryPerf q = e.getValue();
                // Columns 0 to 5 are shown. Column 6 (the id) and column 7 (a copy of the
                // slowest-run arguments, so later queryDone calls cannot change it while it is
                // rendered) feed the link.
                rows.add(new Object[] {QueryXML.QueryName[e.getKey()], (long) q.count, q.total, q.total / Math.max(1, q.count),
                    q.max, q.min, e.getKey(), q.slowestArgs.clone()});
            }
        }
        sort(rows, sortBy, order);
        StringBuffer b = new StringBuffer(ctx.getGUIContext().getLook().startParagraph(subMenu, "Database Statements", -1));
        b.append(tableStart(QUERY_HEADERS, "queryListSortForm", sortBy, order));
        for (Object[] r : rows) {
            String[] args = (String[]) r[7];
            b.append("<tr><td><a href='' onclick='queryDetailForm(").append(r[6]);
            // Each argument sits in a JS string inside an HTML attribute, so it is escaped for JS
            // first, then for HTML.
            for (String a : args) b.append(", \"").append(StringUtils.escapeForHTML(StringUtils.escapeForJS(a))).append("\"");
            b.append("); return false'>").append(StringUtils.escapeForHTML((String) r[0])).append("</a><br><font size='1'>")
                .append(StringUtils.escapeForHTML(QueryXML.statements[(Integer) r[6]])).append("</font></td>");
            for (int c = 1; c < 6; c++) b.append("<td align='right'>").append(r[c]).append("</td>");
            b.append("</tr>");
        }
        if (rows.isEmpty()) b.append("<tr><td colspan='6'>No statements run since the last reset.</td></tr>");
        b.append("</table>");
        return b.append(ctx.getGUIContext().getLook().endParagraph()).toString();
    }

    private static String queryLink(int id) {
        // Statement links in the page view pass three empty arguments in place of slowest-run
        // parameters.
        return "<a href='' onclick='queryDetailForm(" + id + ", \"\", \"\", \"\"); return false'>"
            + StringUtils.escapeForHTML(QueryXML.QueryName[id]) + "</a>";
    }

    /** Column headers that sort by their column through a page's JS function; a second click turns the order. */
    private static String tableStart(String[] headers, String sortFunction, int sortBy, int order) {
        StringBuffer b = new StringBuffer("<table border='0' cellspacing='1' cellpadding='3' width='100%'><tr bgcolor='#d4d4d4'>");
        for (int c = 0; c < headers.length; c++) {
            // Clicking the current sort column flips order between 0 and 1; any other column
            // starts at 0, largest first.
            int next = c == sortBy ? 1 - order : 0;
            b.append("<th><a href='' onclick='").append(sortFunction).append("(").append(c).append(", ").append(next)
                .append("); return false'>").append(headers[c]).append(c == sortBy ? (order == 0 ? " &darr;" : " &uarr;") : "")
                .append("</a></th>");
        }
        return b.append("</tr>").toString();
    }

    @SuppressWarnings("unchecked")
    private static void sort(List<Object[]> rows, final int column, final int order) {
        // A column outside the row width leaves the list in its current order. Values are compared
        // with their own compareTo, and order 0 negates the result so the largest comes first.
        if (rows.isEmpty() || column < 0 || column >= rows.get(0).length) return;
        rows.sort(new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                int c = ((Comparable<Object>) a[column]).compareTo(b[column]);
                return order == 0 ? -c : c;
            }
        });
    }
}
