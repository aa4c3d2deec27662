/*
 * Tests that the log page lists the program's log under data_dir, that the end of that log can be
 * read while paths outside the logs directory are refused, and that a company's usage page lists
 * an event queued for that company.
 */
package austin.admin;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The log files and the end of one; the usage details of a company. */
class LogAndUsageTest extends WebTest {

    @Test
    void logIsListedAndTailed() throws Exception {
        login();
        String file = new File(System.getProperty("data_dir"), "logs/austin.log").getPath();
        assertTrue(get("/administration/tail_log.jsp").body().contains("value='" + file + "'"));
        // The path goes URL-encoded as a query parameter. The login just made is expected among
        // the last 20 lines.
        String tail = get("/administration/proc_tail.jsp?num_lines=20&entire_file=false&filename="
            + URLEncoder.encode(file, StandardCharsets.UTF_8)).body();
        assertTrue(tail.contains("successfully logged in"));
        assertTrue(get("/administration/proc_tail.jsp?num_lines=5&entire_file=false&filename=/etc/hosts").body()
            .contains("Log file not within the logs directory"));
    }

    @Test
    void usageDetailsListTheEventsOfAUsage() throws Exception {
        login();
        // The event row is inserted through the query page, and the usage page is expected to show
        // its type ITEM_ADDED as "Item Added".
        post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString", "insert into tevt_evq_event_queue "
            + "(evq_id, evq_type, evq_message, evq_company_id, evq_user_id, evq_date) values (next value for austin_seq, "
            + "'ITEM_ADDED', 'Item 17 added', 1, 1, current_timestamp)");
        String page = get("/administration/usg_dtls.jsp?company=acme&usage=SKUs").body();
        assertTrue(page.contains("Item Added") && page.contains("Item 17 added"));
    }
}
