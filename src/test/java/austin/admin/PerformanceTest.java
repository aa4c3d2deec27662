/*
 * Checks the performance pages by first visiting ordinary pages so that they leave timings. Those
 * timings are then read back from listing pages, and the ids scraped with regular expressions are
 * fed to the detail pages. The tests share no fields; each one logs in and makes its own visits.
 */
package austin.admin;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Page times and their snapshots, the stored profiles (detail, analysis, purge) and the database times. */
class PerformanceTest extends WebTest {

    @Test
    void pageTimesAreFlushedIntoASnapshot() throws Exception {
        login();
        get("/administration/tail_log.jsp");
        // With srch -1 the search shows the current page times, which include the tail log page
        // just fetched.
        assertTrue(post("/mirodor/adm_perf.jsp", "doit", "search", "srch", "-1").body().contains("Tail Log"));
        // Flushing moves the current times into a snapshot, offered as an option whose value is
        // its id; that id is searched next as a past result.
        String page = post("/mirodor/adm_perf.jsp", "doit", "flush").body();
        assertTrue(page.contains("Database flushed"));
        Matcher m = Pattern.compile("<option value='(\\d+)'>\\d+ -&gt; pages from").matcher(page);
        assertTrue(m.find());
        assertTrue(post("/mirodor/adm_perf.jsp", "doit", "search", "srch", m.group(1)).body().contains("Past Performance Result"));
    }

    @Test
    void profilesAreShownAnalysedAndPurged() throws Exception {
        login();
        get("/my_home.jsp");
        get("/administration/tail_log.jsp");
        String list = post("/mirodor/adm_perf_profile.jsp", "elapsed", "0").body();
        // Group 1 is the profile id taken from the detail link of the home page's profile.
        Matcher m = Pattern.compile("submit_perf_profile_detail\\(\"(\\d+)\",\"acme\",\"admin\",\"\\d+\"\\); return false'>"
            + "Page::/my_home.jsp").matcher(list);
        assertTrue(m.find());
        String detail = post("/mirodor/adm_perf_profile.jsp", "do_it", "detail", "profile_id", m.group(1)).body();
        assertTrue(detail.contains("Page::Body::/my_home.jsp"));
        String analysis = post("/mirodor/adm_perf_profile_analysis.jsp", "profile_name", "Page::/my_home.jsp").body();
        assertTrue(analysis.contains("<b>Count</b>"));
        // Deletes the Page:: profiles, except those matching the /administration/ pattern; the
        // next two posts show the home page's profile gone and the tail log page's kept.
        assertTrue(post("/mirodor/adm_perf_profile.jsp", "do_it", "list_delete", "profile_name_pattern", "Page::%",
            "profile_name_exclude", "Page::/administration/%", "elapsed", "0").body().contains("Profiles successfully deleted."));
        assertFalse(post("/mirodor/adm_perf_profile.jsp", "elapsed", "0").body().contains("Page::/my_home.jsp"));
        assertTrue(post("/mirodor/adm_perf_profile.jsp", "elapsed", "0", "pattern", "/administration/tail_log").body()
            .contains("Page::/administration/tail_log.jsp"));
    }

    @Test
    void databaseTimesShowTheStatementsOfAPage() throws Exception {
        login();
        get("/administration/activitylog_view.jsp?user_id=1");
        String page = get("/mirodor/adm_db_perf.jsp").body();
        assertTrue(page.contains("/administration/activitylog_view.jsp") && page.contains("GenSecScuUserTable.getById"));
        // Group 1 is the query id, group 2 its argument, and both are passed to the detail page.
        Matcher m = Pattern.compile("queryDetailForm\\((\\d+), \"(\\d+)\"[^>]*>GenSecScuUserTable.getById<").matcher(page);
        assertTrue(m.find());
        String detail = post("/administration/adm_db_query_detail.jsp", "query_id", m.group(1), "args", m.group(2)).body();
        // The detail shows the statement with the argument filled in, its quotes HTML-escaped as
        // &#39;.
        assertTrue(detail.contains("where scu_user_id = &#39;" + m.group(2) + "&#39;"));
    }
}
