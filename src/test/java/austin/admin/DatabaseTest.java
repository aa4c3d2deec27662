/*
 * Integration tests of the database administration pages. Each test logs in, posts form fields to
 * a page over HTTP and asserts on the HTML it returns. The query page runs a statement with doit
 * "trace" and shows its plan with "explain". The analyse page takes table and index names. The
 * size page sums document bytes per folder, after a script is saved so that its size is known.
 */
package austin.admin;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The database pages: a query and its plan, tables and indexes analysed, document sizes; the configuration files. */
class DatabaseTest extends WebTest {

    @Test
    void queryRunsAndShowsItsPlan() throws Exception {
        login();
        // 6 * 7 yields the 42 checked below. The check of "1 rows selected" expects the user table
        // to hold the admin row alone.
        String page = post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString",
            "select scu_username, 6 * 7 as answer from tsec_scu_user").body();
        // Either markup of the name cell is accepted.
        assertTrue(page.contains("<td>admin</td>") || page.contains(">admin<"));
        assertTrue(page.contains("42") && page.contains("1 rows selected"));
        page = post("/administration/adm_db_query_detail.jsp", "doit", "explain", "selectString",
            "select * from tsec_scu_user where scu_username = 'admin'").body();
        assertTrue(page.contains("Explained") && page.contains("PUBLIC.TSEC_SCU_USER.tableScan"));
    }

    @Test
    void tablesAreListedAndAnalysed() throws Exception {
        login();
        assertTrue(get("/administration/analyze_db.jsp").body().contains("value='TSEC_SCU_USER'"));
        // Repeating table_names sends two values for one parameter, which the page reports as 2
        // tables.
        String page = post("/administration/analyze_db.jsp", "table_names", "TSEC_SCU_USER", "table_names", "TSEC_ROL_ROLE").body();
        assertTrue(page.contains("Analyze Table Successful. 2 Table(s) Analyzed."));
        page = post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString",
            "select num_rows from user_tables where table_name = 'TSEC_ROL_ROLE'").body();
        assertTrue(page.contains("NUM_ROWS") && page.contains("1 rows selected"));
    }

    @Test
    void indexesAloneAreAnalysed() throws Exception {
        login();
        // The first index the page offers is used, so no index name is fixed here. Only
        // index_names is posted, so no table is analysed, hence "1 Index(es)".
        String index = find("name='index_names' value='([^']*)'", get("/administration/analyze_db.jsp").body());
        String page = post("/administration/analyze_db.jsp", "index_names", index).body();
        assertTrue(page.contains("Analyze Index Successful. 1 Index(es) Analyzed."), page);
    }

    @Test
    void configurationFilesAreShown() throws Exception {
        login();
        String page = get("/administration/adm_cfg_properties.jsp").body();
        assertTrue(page.contains("etc/austin.properties") && page.contains(": smtp_port="));
    }

    @Test
    void documentSizesAreSummedPerFolder() throws Exception {
        login();
        // Type 3 saves under /scripts/triggers, as the listing below shows. "var a = 1;" is 10
        // bytes, which is the total the folder must show.
        post("/administration/edit_script.jsp", "doit", "save", "script_type", "3", "new_script", "true", "script_name",
            "size10.js", "script_text", "var a = 1;");
        String page = post("/administration/blob_size_dist.jsp", "doit", "list", "cmp", "1", "max_slash_levels", "3",
            "doc_path_like", "/scripts/triggers/size").body();
        assertTrue(page.contains("Number of Slash Levels: 3") && page.contains("/scripts/triggers/size10.js"));
        // (?s) lets .* span lines. The cell after the /scripts/triggers folder must hold exactly
        // 10, so only size10.js may be counted there.
        assertTrue(page.matches("(?s).*/scripts/triggers</td>\\s*<td[^>]*>\\s*10\\s*<.*"), "10 bytes in /scripts/triggers");
    }
}
