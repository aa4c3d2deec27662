/*
 * Runs one SQL statement with positional parameters on the connection the request's DB context
 * hands out. SQL errors are wrapped in AustinException, using the message set by setErrMsg if
 * there is one. Each run reports its statement, parameters and elapsed milliseconds to
 * AustinPerformance, even when it fails. The derived queries wrap this statement as a subquery and
 * reuse its parameters unchanged, so they can be chained, for example ordered first and then cut
 * to a range.
 */
package austin.db;

import austin.context.AustinContext;
import austin.error.AustinException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class Query implements IQuery {

    private final AustinContext ctx;
    private final String sql;
    private final Object[] params;
    private String errMsg;

    public Query(AustinContext ctx, String sql, Object[] params) {
        this.ctx = ctx;
        this.sql = sql;
        // A null parameter list becomes empty, so prepare binds nothing.
        this.params = params == null ? new Object[0] : params;
    }

    public void setErrMsg(String msg) {
        errMsg = msg;
    }

    private PreparedStatement prepare(Connection conn) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            // A plain java.util.Date is bound as a Timestamp, which keeps its time of day.
            // java.sql.Date and Timestamp values pass unchanged.
            if (p instanceof java.util.Date && !(p instanceof java.sql.Date) && !(p instanceof Timestamp)) {
                p = new Timestamp(((java.util.Date) p).getTime());
            }
            // JDBC parameter positions count from 1.
            ps.setObject(i + 1, p);
        }
        return ps;
    }

    public Object execute(IProcessor processor) throws AustinException {
        long start = System.currentTimeMillis();
        // Only the statement and result set are closed here; the connection belongs to the DB
        // context.
        try (PreparedStatement ps = prepare(ctx.getDBContext().getConnection());
             ResultSet rs = ps.executeQuery()) {
            return processor.process(rs);
        } catch (SQLException e) {
            throw new AustinException(errMsg == null ? e.getMessage() : errMsg, e);
        } finally {
            trigo_perf.common.AustinPerformance.queryDone(sql, params, System.currentTimeMillis() - start);
        }
    }

    public Object execute() throws AustinException {
        // A statement starting with "select" in any case, after trimming, is read into
        // String2DProcessor rows. Any other statement returns its update count.
        if (sql.trim().toLowerCase().startsWith("select")) return execute(String2DProcessor.inst());
        return Integer.valueOf(executeUpdate());
    }

    public int executeUpdate() throws AustinException {
        long start = System.currentTimeMillis();
        try (PreparedStatement ps = prepare(ctx.getDBContext().getConnection())) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new AustinException(errMsg == null ? e.getMessage() : errMsg, e);
        } finally {
            trigo_perf.common.AustinPerformance.queryDone(sql, params, System.currentTimeMillis() - start);
        }
    }

    public IQuery getRangeQuery(int first, int last) {
        // Example: first 20 and last 29 give offset 20 rows fetch next 10 rows only.
        return new Query(ctx, "select * from (" + sql + ") offset " + first + " rows fetch next "
            + (last - first + 1) + " rows only", params);
    }

    public IQuery getOrderByQuery(int[] columns, boolean ascending) {
        StringBuffer b = new StringBuffer("select * from (").append(sql).append(") order by ");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) b.append(", ");
            // Columns count from 0 here and from 1 in SQL. For example, {0, 2} descending gives
            // order by 1 desc, 3 desc.
            b.append(columns[i] + 1).append(ascending ? " asc" : " desc");
        }
        return new Query(ctx, b.toString(), params);
    }

    public IQuery getOrderByQuery(int column, boolean ascending) {
        return getOrderByQuery(new int[] {column}, ascending);
    }

    /** The same query ordered by an SQL expression over its columns. */
    public IQuery getOrderByQuery(String expression, boolean ascending) {
        return new Query(ctx, "select * from (" + sql + ") order by " + expression + (ascending ? " asc" : " desc"), params);
    }

    public IQuery getCountQuery() {
        return new Query(ctx, "select count(*) from (" + sql + ")", params);
    }

    public IQuery getRowNumberQuery(String[] columns, String condition) {
        // The inner rownum - 1 numbers rows from 0 in this query's order. min(rn) is null when no
        // row meets the condition.
        return new Query(ctx, "select min(rn) from (select " + String.join(", ", columns) + ", rownum - 1 rn from (" + sql + ")) where "
            + condition, params);
    }
}
