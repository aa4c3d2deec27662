package austin.db;

import austin.util.Configuration;
import austin.util.Const;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.jdbcx.JdbcConnectionPool;

/**
 * The database of the installation: an H2 file database under the data folder, in Oracle mode. At
 * the first start it is created from schema.sql, which also holds the seed data.
 */
public class Database {

    private static JdbcConnectionPool pool;

    public static synchronized void init() throws SQLException, IOException {
        // Runs once; later calls return at once while the pool exists.
        if (pool != null) return;
        // {data_dir} in the configured URL becomes the absolute path of Const.TOP.
        String url = Configuration.getValue("db_url").replace("{data_dir}", new File(Const.TOP).getAbsolutePath());
        pool = JdbcConnectionPool.create(url, Configuration.getValue("db_user", "sa"), Configuration.getValue("db_password", ""));
        pool.setMaxConnections(austin.util.StringUtils.checkInt(Configuration.getValue("db_max_connections"), 50));
        try (Connection conn = pool.getConnection()) {
            // A missing TSEC_CMP_COMPANY table marks a new database. The name is upper case
            // because H2 keeps unquoted names in upper case.
            if (!conn.getMetaData().getTables(null, null, "TSEC_CMP_COMPANY", null).next()) {
                // Only on the first start; an existing database is not changed here.
                runScript(conn, "/schema.sql");
                austin.security.ObjectActionInfo.seedActions(conn);
            }
        }
    }

    /** Runs the statements of a script resource, separated by ';' at the end of a line. */
    public static void runScript(Connection conn, String resource) throws SQLException, IOException {
        String script;
        try (InputStream in = Database.class.getResourceAsStream(resource)) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Statement st = conn.createStatement()) {
            // Splits only at a ';' ending a line (spaces may follow), so a ';' inside a line stays
            // in its statement.
            for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
                StringBuffer b = new StringBuffer();
                for (String line : sql.split("\\r?\\n")) {
                    // Whole-line comments are dropped; text after "--" on a line that also holds
                    // SQL stays.
                    if (!line.trim().startsWith("--")) b.append(line).append('\n');
                }
                // Skips pieces left empty, such as the one after the last ';'.
                if (b.toString().trim().length() > 0) st.execute(b.toString());
            }
        }
    }

    public static Connection getConnection() throws SQLException {
        // init must have run first; pool is null until then.
        return pool.getConnection();
    }
}
