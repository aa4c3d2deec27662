package austin.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** SQL the pages build and run themselves, written for the database of the installation (H2). */
public class SQLConstJSP {

    /**
     * A select of a table: the columns (or count(countWhat) when isCount), the where parts joined
     * by spaces, and a group by; in parentheses, so that it can also stand as a subquery.
     */
    public static String getSelectQuery(String[] columns, String table, boolean hasWhere, boolean isCount, String countWhat,
                                        String[] where, boolean hasGroupBy, String groupBy) {
        return getSelectQuery(columns, table, hasWhere, isCount, countWhat, where, hasGroupBy, groupBy, false, null, false, null);
    }

    /** The select of getSelectQuery with a having clause and an order by (its parts joined by commas). */
    public static String getSelectQuery(String[] columns, String table, boolean hasWhere, boolean isCount, String countWhat,
                                        String[] where, boolean hasGroupBy, String groupBy, boolean hasHaving, String having,
                                        boolean hasOrderBy, String[] orderBy) {
        StringBuffer b = new StringBuffer("(select ");
        if (isCount) {
            b.append("count(").append(countWhat).append(")");
        } else {
            // columns is read only when isCount is false, so it may be null for a count.
            for (int i = 0; i < columns.length; i++) b.append(i > 0 ? ", " : "").append(columns[i]);
        }
        b.append(" from ").append(table);
        // Where parts are joined by a single space only, so every part after the first has to
        // carry its own and or or.
        if (hasWhere && where != null && where.length > 0) {
            b.append(" where");
            for (String w : where) b.append(' ').append(w);
        }
        // groupBy, having and orderBy are read only when their flag is set.
        if (hasGroupBy) b.append(" group by ").append(groupBy);
        if (hasHaving) b.append(" having ").append(having);
        if (hasOrderBy) b.append(" order by ").append(String.join(", ", orderBy));
        return b.append(")").toString();
    }

    public static String getDeleteSQL(String table, String where) {
        // where goes in as given and has to hold at least one condition.
        return "delete from " + table + " where " + where;
    }

    /** Gathers the statistics of a table (the row count of USER_TABLES among them). */
    public static String getAnalyzeTableSQL(String table) {
        return "analyze table " + table;
    }

    /** The database keeps the statistics of an index with those of its table, so it analyzes the table. */
    public static String getAnalyzeIndexSQL(String table, String index) {
        return "analyze table " + table;
    }

    /**
     * Puts the plan of a statement into PLAN_TABLE under an id (PLAN_TABLE's id column is
     * statement_id, whatever idColumn says).
     */
    public static String getExplainPlanSQL(String idColumn, String statementId, String sql) {
        // Quotes are doubled so that the id and the statement stay intact as SQL string literals.
        return "call austin_explain_plan('" + statementId.replace("'", "''") + "', '" + sql.replace("'", "''") + "')";
    }

    /** The lines of the plan stored under an id. */
    public static String getExplainPlanQueryStmt(String statementId) {
        return "select plan_line, operation from plan_table where statement_id = '" + statementId.replace("'", "''")
            + "' order by plan_line";
    }

    /**
     * The database function austin_explain_plan: explains a statement and stores the lines of its
     * plan in PLAN_TABLE under the id; returns the number of lines.
     */
    public static int explainPlan(Connection conn, String statementId, String sql) throws SQLException {
        String plan;
        // H2's explain returns the whole plan as one text value in a single row.
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("explain " + sql)) {
            rs.next();
            plan = rs.getString(1);
        }
        // Each line of the plan becomes a row numbered from 1, so getExplainPlanQueryStmt can
        // return the lines in order.
        String[] lines = plan.split("\\r?\\n");
        try (PreparedStatement ps = conn.prepareStatement(
                "insert into plan_table (statement_id, plan_line, operation) values (?, ?, ?)")) {
            for (int i = 0; i < lines.length; i++) {
                ps.setString(1, statementId);
                ps.setInt(2, i + 1);
                ps.setString(3, lines[i]);
                ps.executeUpdate();
            }
        }
        return lines.length;
    }

    /**
     * The sizes of the documents of companies, summed per folder down to a number of slash levels
     * (put where the placeholder is): folder, bytes, documents, average bytes. Only documents whose
     * path is like the prefix count; a document's company is that of its object group.
     */
    public static String getBlobDistQueryString(String placeHolder, String companyIds, String pathPrefix) {
        // '^(/[^/]+){n}' keeps the first n path elements. For /a/b/c.pdf, n = 2 gives /a/b and n =
        // 3 gives the whole path. n = 4 gives null, and that row is dropped. companyIds is put
        // into in (...) as it stands, so it must be a comma-separated list. In pathPrefix, % and _
        // still work as like wildcards.
        return "select prefix, sum(doc_size), count(*), avg(doc_size) from (select regexp_substr(f.doc_path, '^(/[^/]+){"
            + placeHolder + "}') prefix, f.doc_size from austin_docstore_files() f join tdoc_doc_document d on d.doc_path = "
            + "f.doc_path join tsec_obg_object_group g on g.obg_id = d.doc_object_group_id where g.obg_company_id in ("
            + companyIds + ") and f.doc_path like '" + pathPrefix.replace("'", "''") + "%') where prefix is not null "
            + "group by prefix order by prefix";
    }

    /**
     * The query of getBlobDistQueryString for one number of slash levels; currentPlaceHolder is
     * that number as getCurrentPlaceHolder counts it round by round.
     */
    public static String getBlobDistQueryToExecute(String currentPlaceHolder, String query, String placeHolder, String levels) {
        // Every occurrence of placeHolder is replaced, so its text must not appear anywhere else
        // in the query.
        return query.replace(placeHolder, levels);
    }

    /** The number of slash levels of the next round. */
    public static String getCurrentPlaceHolder(String currentPlaceHolder) {
        // Counts up one level: "2" gives "3". With 0 as checkInt's fallback, the first round gets
        // 1.
        return String.valueOf(StringUtils.checkInt(currentPlaceHolder, 0) + 1);
    }

    /**
     * The database function austin_docstore_files: the documents of the document store (the files
     * under its folder) with their sizes: doc_path, doc_size.
     */
    public static ResultSet docstoreFiles(Connection conn) throws SQLException {
        // H2 calls a table function on a jdbc:columnlist: connection only to learn its columns. An
        // empty result that declares them is enough, and the store is not walked.
        org.h2.tools.SimpleResultSet rs = new org.h2.tools.SimpleResultSet();
        rs.addColumn("DOC_PATH", java.sql.Types.VARCHAR, 1024, 0);
        rs.addColumn("DOC_SIZE", java.sql.Types.BIGINT, 19, 0);
        if (conn.getMetaData().getURL().startsWith("jdbc:columnlist:")) return rs;
        addFiles(rs, trigo_docstore.common.DocStoreMgr.getRoot(), "");
        return rs;
    }

    private static void addFiles(org.h2.tools.SimpleResultSet rs, java.io.File dir, String path) {
        java.io.File[] files = dir.listFiles();
        // listFiles returns null for a folder it cannot read, and such a folder adds nothing.
        for (int i = 0; files != null && i < files.length; i++) {
            // Paths are built from the store root as /folder/file, the form the like and
            // regexp_substr of getBlobDistQueryString work on.
            if (files[i].isDirectory()) addFiles(rs, files[i], path + "/" + files[i].getName());
            else rs.addRow(path + "/" + files[i].getName(), files[i].length());
        }
    }
}
