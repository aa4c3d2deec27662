package austin.context.common;

import austin.context.AustinContext;
import austin.db.Database;
import austin.db.IQuery;
import austin.db.Query;
import austin.db.String2DProcessor;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The database work of a session. Each request thread has its own connection, taken on first use
 * and given back by cleanUp, or by cleanUpThread when the request ends; useTransaction makes the
 * following statements one transaction until commit or rollback.
 */
public class DBContext {

    private final AustinContext ctx;
    /**
     * One connection per thread, as requests of the same session may run at once.
     */
    private final ThreadLocal<Connection> connection = new ThreadLocal<Connection>();
    /** The contexts holding a connection on this thread. */
    private static final ThreadLocal<Set<DBContext>> holders = ThreadLocal.withInitial(LinkedHashSet::new);

    public DBContext(AustinContext ctx) {
        this.ctx = ctx;
    }

    public Connection getConnection() throws SQLException {
        Connection conn = connection.get();
        if (conn == null) {
            conn = Database.getConnection();
            // Each statement commits on its own until useTransaction turns this off.
            conn.setAutoCommit(true);
            connection.set(conn);
            // Recorded so that cleanUpThread can give the connection back at the end of the
            // request even if this context never calls cleanUp.
            holders.get().add(this);
        }
        return conn;
    }

    /** Gives back a connection taken with getConnection, unless a transaction is still open on it. */
    public void releaseConnection(Connection conn) throws SQLException {
        // Acts only on this thread's own connection, and only outside a transaction; within one,
        // the connection stays until commit or rollback and cleanUp.
        if (conn == connection.get() && conn.getAutoCommit()) cleanUp();
    }

    /** Starts a transaction; a failure to start one is an IllegalStateException, as pages start them anywhere. */
    public void useTransaction() {
        useTransaction(true);
    }

    /** Starts a transaction (true), or commits each statement again (false). */
    public void useTransaction(boolean use) {
        try {
            // Auto-commit off opens the transaction; turning it back on in an open transaction
            // commits it, as JDBC does.
            getConnection().setAutoCommit(!use);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot start a transaction", e);
        }
    }

    /**
     * Makes the following statements a batch that takes effect at commit: they run in the open
     * transaction, so they are applied together at commit, or not at all.
     */
    public void useBatch() {
        useTransaction();
    }

    public void commit() throws austin.error.AustinException {
        Connection conn = connection.get();
        try {
            // Nothing to commit with no connection or outside a transaction.
            if (conn != null && !conn.getAutoCommit()) {
                conn.commit();
                // Back to auto-commit, so each following statement commits alone until
                // useTransaction again.
                conn.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new austin.error.AustinException("commit failed", e);
        }
    }

    public void rollback() {
        Connection conn = connection.get();
        try {
            if (conn != null && !conn.getAutoCommit()) {
                conn.rollback();
                conn.setAutoCommit(true);
            }
        } catch (SQLException e) {
            // Logged, not thrown, because cleanUp calls this before closing and must still close.
            austin.logger.Logger.getLogger("db").error("rollback failed", e);
        }
    }

    /** Rolls back what was not committed and gives the connection back. */
    public void cleanUp() {
        Connection conn = connection.get();
        if (conn == null) return;
        // Rolls back first, so a request that ends mid-transaction leaves no half-done changes.
        rollback();
        // Forgotten before close, so a failed close still lets the thread take a new connection.
        connection.remove();
        holders.get().remove(this);
        try {
            conn.close();
        } catch (SQLException e) {
            austin.logger.Logger.getLogger("db").error("close failed", e);
        }
    }

    /** Gives back the connections of every context taken on this thread (the end of a request), rolling back what was not committed. */
    public static void cleanUpThread() {
        // Walks a copy, because cleanUp removes each context from the set being walked.
        for (DBContext db : new ArrayList<DBContext>(holders.get())) db.cleanUp();
        // Drops the set itself, so a reused thread starts with none.
        holders.remove();
    }

    public IQuery newQuery(String sql) {
        return new Query(ctx, sql, null);
    }

    public IQuery newQuery(String sql, Object[] params) {
        return new Query(ctx, sql, params);
    }

    /** A query of the rows first..last (counted from 0) of a select. */
    public IQuery newQuery(String sql, int first, int last) {
        return newQuery(sql).getRangeQuery(first, last);
    }

    public String[][] executeQuery(String sql) throws Exception {
        return (String[][]) newQuery(sql).execute(String2DProcessor.inst());
    }

    public int executeUpdate(String sql) throws SQLException {
        // Closes the statement here; the connection stays with the thread.
        try (Statement st = getConnection().createStatement()) {
            return st.executeUpdate(sql);
        }
    }
}
