/*
 * Exercises a catalog's user-defined logs and the entry processor's run records through the web
 * pages. A one-time setup is kept in static fields shared by every test method. It builds a
 * catalog with its map, a browser-upload data source and an item feed, loads a three-row file
 * whose second row has a non-numeric colour, and scrapes item L-1's id. The log and write helpers
 * post to the detail and entry pages for that catalog. The tests check run searches by status, log
 * edits and deletes, the activity report, running versus non-running logs, and cleanup when a
 * catalog is deleted.
 */
package austin.imports;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * User-defined logs and entry processor runs, on a catalog "LogWear" whose items L-1 and L-3 an
 * import loaded (its row L-2 breaks the spec): the import's run, the logs of the catalog made,
 * changed and deleted in their console and detail pages, entries written on an item and the
 * catalog's activity.
 */
class EntryLogsTest extends ImportsWebTest {

    private static final String DETAIL = "/cyvaro/user_defined_logs_detail.jsp";
    private static final String ENTRY = "/cyvaro/user_defined_logs_for_entry.jsp";
    private static final String RUNS = "/cyvaro/item_processor_runs.jsp";
    /**
     * Month/day/year, the form in which dates are posted to the run search and activity pages.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    /**
     * Set by the first setup and then shared by every later test; while it is null the setup has
     * not run yet.
     */
    private static String catalog;
    private static String itemOne;

    @BeforeEach
    void wear() throws Exception {
        login();
        // Login happens before every test, but the catalog, feed and load are built only on the
        // first call, so all tests work on one loaded catalog.
        if (catalog != null) return;
        String[] made = catalogAndMap("Logs", "LogUppers", "LogWear");
        // Index 3 of catalogAndMap's result is the catalog id; index 1, the file spec, goes into
        // the feed.
        catalog = made[3];
        dataSource("LogBrowser", "PUSH_WWW");
        String[] fetch = itemFeed("Log list", "LogBrowser", made[1], catalog, "LogsFileToLogs");
        // Row L-2 carries 'blue' for a number attribute, so only 2 of the 3 rows load.
        assertTrue(uploadAndLoad(fetch, "logs.csv", "L-1;1\nL-2;blue\nL-3;3\n".getBytes("UTF-8")).contains("2 of 3 rows"));
        // The query's result text lists each row as its id then its key, so the digits just before
        // ' L-1' are that item's id.
        itemOne = find("(\\d+) L-1", text(post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString",
            "select itm_id, itm_primary_key from tctg_itm_item where itm_container_id = " + catalog).body()));
    }

    /** Makes a log of the catalog in the detail page; returns its id. */
    private String log(String name, boolean running) throws Exception {
        String page = post(DETAIL, "doit", "save_new", "udl_name", name, "udl_container_id", catalog, "udl_container_type", "CATALOG",
            "udl_description", "about " + name, "udl_running_log", "" + running).body();
        assertTrue(page.contains("New User Defined Log successfully added"), text(page));
        // The new log's id is read back from the udl_id field of the page's answer.
        return find("name=udl_id value=(\\d+)>", page);
    }

    /** Writes an entry on item L-1 into a log; returns the item's log page as text. */
    private String write(String log, String text) throws Exception {
        return text(post(ENTRY, "doit", "add", "udl_id", log, "udl_container_id", catalog, "udl_container_type", "CATALOG", "entry_id", itemOne,
            "entry_type", "ITEM", "entry_log", text).body());
    }

    @Test
    void theImportIsRecordedAsAnItemSaveRunWithItsErrors() throws Exception {
        // The search window runs from yesterday to tomorrow, so today's run falls inside it.
        String day = LocalDate.now().minusDays(1).format(DAY), next = LocalDate.now().plusDays(1).format(DAY);
        // Status E limits the list to runs that ended in error, and the load with its bad row is
        // one of them.
        String runs = post(RUNS, "reload", "true", "srch_from_date", day, "srch_to_date", next, "srch_by_status", "E").body();
        assertTrue(text(runs).contains("Item save Error Catalog [LogWear] 3 2 of 3 entries processed; errors: 1."), text(runs));
        // The path of the run's error document is scraped from the run list and then read from the
        // document store.
        String errors = get("/privevel/adm_view_document_content.jsp?doit=browse&docstore_selected_path="
            + find("'(/entry_processor/admin/ITEM_SAVE_[^']*)'", runs)).body();
        assertTrue(errors.contains("Row 2: Item [L-2]: Logs/color is not a Number"), errors);
        // The same window filtered on status C must not show this catalog's run, because that run
        // ended in error.
        assertFalse(text(post(RUNS, "reload", "true", "srch_from_date", day, "srch_to_date", next, "srch_by_status", "C").body())
            .contains("[LogWear]"));
    }

    @Test
    void aDeletedCatalogTakesItsLogsAndRunsAlong() throws Exception {
        String[] made = catalogAndMap("Gone", "GoneUppers", "GoneWear");
        uploadAndLoad(itemFeed("Gone list", "LogBrowser", made[1], made[3], "GoneFileToGone"), "gone.csv", "G-1;1\n".getBytes("UTF-8"));
        String[] search = {"reload", "true", "srch_from_date", LocalDate.now().format(DAY), "srch_to_date", LocalDate.now().format(DAY)};
        assertTrue(text(post(RUNS, search).body()).contains("Item save Completed Catalog [GoneWear] 1 1 of 1 entries processed."));
        // Deleting a catalog takes two posts: this one selects the catalog, and the next (sequence
        // 5) confirms and schedules the delete.
        post("/cyvaro/cat_delete.jsp", "catalog_id", made[3]);
        assertTrue(text(post("/cyvaro/cat_delete.jsp", "sequence", "5").body()).contains("catalog delete has been scheduled"));
        String runs = "";
        // The delete runs later, so the run list is polled up to 50 times, 200 ms apart (about 10
        // s), until GoneWear has left it.
        for (int i = 0; i < 50 && (runs.isEmpty() || runs.contains("GoneWear")); i++) {
            Thread.sleep(200);
            runs = text(post(RUNS, search).body());
        }
        // Runs of the shared LogWear catalog must still be listed after the other catalog is gone.
        assertTrue(runs.contains("[LogWear]") && !runs.contains("GoneWear"), runs);
    }

    @Test
    void aLogIsMadeWrittenOnAnItemShownInTheCatalogsActivityAndDeleted() throws Exception {
        String log = log("Checks", true);
        String page = text(post(DETAIL, "doit", "save", "udl_id", log, "udl_name", "Sole checks", "udl_description", "soles",
            "udl_running_log", "true").body());
        assertTrue(page.contains("User Defined Log successfully updated"), page);
        String console = "/cyvaro/user_defined_logs_console.jsp";
        assertTrue(text(post(console, "udl_container_id", catalog, "udl_container_type", "CATALOG").body()).contains("Sole checks"));

        page = write(log, "sole glued");
        assertTrue(page.contains("New Log Entry successfully added") && page.contains("Sole checks") && page.contains("sole glued"), page);
        String today = LocalDate.now().format(DAY), activity = "/cyvaro/cat_user_defined_logs.jsp";
        post(activity, "catalog_id", catalog);
        // The activity page takes its date range in two steps, with both ends set to today.
        post(activity, "doit", "select_date_one", "sequence", "2", "sb_date_one_date", today);
        page = text(post(activity, "doit", "select_date_two", "sequence", "3", "sb_date_two_date", today).body());
        // One entry was written today, so the log's new name must appear followed by 1.
        assertTrue(page.contains("Sole checks 1"), page);
        page = text(post(activity, "sequence", "4", "logId", log).body());
        // An entry was written only on L-1, so L-3 must not be listed.
        assertTrue(page.contains("Items with activity for Sole checks") && page.contains("L-1") && !page.contains("L-3"), page);

        String detail = post(DETAIL, "udl_id", log).body();
        // The entry's id is scraped from the detail page's submitDeleteLogEntry link.
        String entry = find("submitDeleteLogEntry\\('(\\d+)'\\)", detail);
        assertTrue(text(detail).contains("sole glued"));
        assertTrue(post(DETAIL, "doit", "delete", "udl_id", log, "log_entry_id", entry).body().contains("Log entry successfully deleted"));
        page = text(post(console, "doit", "delete", "udl_id", log, "udl_container_id", catalog, "udl_container_type", "CATALOG").body());
        assertTrue(page.contains("User Defined Log successfully deleted") && !page.contains("Sole checks"), page);
    }

    @Test
    void onlyARunningLogKeepsEarlierEntriesNamesAreUniqueAndEntriesBelongToTheirLog() throws Exception {
        // A running log keeps every entry while the other keeps only its latest. After two writes
        // to each, the item's page must show both running entries but only the second non-running
        // one.
        String running = log("Running", true), latest = log("Latest", false);
        write(running, "first run");
        write(latest, "first latest");
        write(running, "second run");
        String page = write(latest, "second latest");
        assertTrue(page.contains("first run") && page.contains("second run") && page.contains("second latest")
            && !page.contains("first latest"), page);

        // A second log named Latest in the same catalog must be refused.
        page = text(post(DETAIL, "doit", "save_new", "udl_name", "Latest", "udl_container_id", catalog, "udl_container_type", "CATALOG").body());
        assertTrue(page.contains("Add new User Defined Log failed. There is already a user defined log named Latest here."), page);
        // An entry of the running log is deleted under the other log's id; the delete must fail
        // and the entry must stay in its own log.
        String entry = find("submitDeleteLogEntry\\('(\\d+)'\\)", post(DETAIL, "udl_id", running).body());
        assertTrue(post(DETAIL, "doit", "delete", "udl_id", latest, "log_entry_id", entry).body().contains("Log entry delete failed"));
        assertTrue(text(post(DETAIL, "udl_id", running).body()).contains("second run"));
    }
}
