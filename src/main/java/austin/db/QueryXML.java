package austin.db;

import java.util.HashMap;
import java.util.Map;

/**
 * The SQL statements the process has run, each with an id (its index here) and a name: the method
 * that first ran it. The database performance page lists them by id.
 */
public class QueryXML {

    /**
     * Replaced whole, never changed in place; index i of both arrays is one statement.
     */
    public static volatile String[] statements = new String[0];
    public static volatile String[] QueryName = new String[0];

    private static final Map<String, Integer> ids = new HashMap<String, Integer>();

    /** The id of a statement, given one the first time it is seen. */
    public static synchronized int getId(String sql) {
        // A known statement keeps its first id and name.
        Integer id = ids.get(sql);
        if (id != null) return id;
        int n = statements.length;
        String[] s = new String[n + 1];
        String[] q = new String[n + 1];
        System.arraycopy(statements, 0, s, 0, n);
        System.arraycopy(QueryName, 0, q, 0, n);
        s[n] = sql;
        q[n] = caller();
        // Set before statements, so a lock-free reader never finds an index here missing.
        QueryName = q;
        statements = s;
        ids.put(sql, n);
        return n;
    }

    /** The first method on the stack outside the database classes. */
    private static String caller() {
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            String c = e.getClassName();
            if (c.startsWith("java.") || c.startsWith("austin.db.") || c.equals("austin.gendb.GenTable")
                || c.startsWith("austin.context.common.DBContext") || c.startsWith("trigo_perf.common.AustinPerformance")) {
                continue;
            }
            // E.g. class austin.web.Foo, method bar gives "Foo.bar".
            return c.substring(c.lastIndexOf('.') + 1) + "." + e.getMethodName();
        }
        // Only when every frame is skipped.
        return "?";
    }
}
