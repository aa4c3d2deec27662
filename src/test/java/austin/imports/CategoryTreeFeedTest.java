/*
 * Uploads a three-line file of slash-separated paths through a category tree feed and checks that
 * the five distinct names become categories of the hierarchy. A script is first placed in the
 * category tree script folder so the wizard offers it, and the feed is set to run it. The load is
 * then scheduled directly and awaited with finished.
 */
package austin.imports;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** A category tree import: the paths of an uploaded file become categories of the hierarchy, each made once. */
class CategoryTreeFeedTest extends ImportsWebTest {

    @Test
    void theUploadedPathsBecomeCategories() throws Exception {
        login();
        String spec = spec("PRIMARY_SPEC", "Wear", new String[] {"name", "STRING", "1"}, new String[] {"note", "STRING"});
        hierarchy("Wear departments", spec, "Wear/name");
        // Posts the script as the raw request body to the uploader, which answers in XML with a
        // success element.
        assertTrue(client.send(HttpRequest.newBuilder(URI.create(base() + "/selletec/uploader.jsp?company_code=acme&upload_path="
            + "%2Fscripts%2Fcategory_tree%2Fcount.js")).POST(HttpRequest.BodyPublishers.ofString("made = (typeof made == 'undefined' ? 0 : made) + 1;"))
            .build(), HttpResponse.BodyHandlers.ofString()).body().contains("<success>true</success>"));
        assertTrue(dataSource("Paths", "PUSH_WWW").contains("was added successfully"));
        String page = feedSteps(new String[] {"select_selectfeedname", "1", "sb_selectfeedname", "Departments list"},
            new String[] {"select_selectobjectgroup", "2", "sb_selectobjectgroup", "1"},
            new String[] {"select_selectdatafeedtype", "3", "sb_selectdatafeedtype", "CATEGORY_TREE_FEED"},
            new String[] {"select_selectfeedsemantics", "4", "sb_selectfeedsemantics", "FEED_REPLACE"});
        post(FEED, "doit", "select_selectdatasource", "sequence", "5", "sb_selectdatasource", find("value='(\\d+)'>Paths<", page));
        page = post(FEED, "doit", "select_selectcharset", "sequence", "6", "sb_selectcharset", "UTF-8").body();
        page = post(FEED, "doit", "select_category_tree_hierarchy", "sequence", "9", "sb_category_tree_hierarchy",
            find("value='(\\d+)'>Wear departments<", page)).body();
        // After the hierarchy step, the wizard offers count.js and a link to make a new script.
        assertTrue(page.contains(">count.js<") && page.contains("script_type=14'>New script</a>"), text(page));
        post(FEED, "doit", "select_selectscript", "sequence", "12", "sel_script_name", "count.js");
        assertTrue(post(FEED, "doit", "select_selectuserid", "sequence", "16", "sb_selectuserid", "-1").body().contains("Successfully added"));

        // go_fetch(5, "Departments list", 8, 9) splits so that fetch[0] is 5, the feed, and
        // fetch[3] is 9, the job id used below.
        String[] fetch = find("go_fetch\\((\\d+, \"Departments list\", \\d+, \\d+)\\)", get(CONSOLE).body()).split(", ");
        byte[] file = "Men/Boots\nMen/Shoes\nWomen/Sandals\n".getBytes(StandardCharsets.UTF_8);
        upload("/selletec/fetch_process_push_www.jsp", "departments.txt", file, "doit", "upload_file", "feed_id", fetch[0]);
        String doc = find("<option value='(/feeds/[^']*departments.txt)'", get(CONSOLE).body());
        // Schedules the load of the uploaded file with request id -1; the reply holds the schedule
        // id that finished waits on.
        String scheduled = post("/selletec/load_process.jsp", "feed_id", fetch[0], "job_id", fetch[3], "doc_store_path", doc,
            "params_doc_path", "", "request_id", "-1").body();
        String run = text(finished(find("sch_id=(\\d+)", scheduled)));
        // Three rows were loaded; Men/Boots and Men/Shoes share Men, so the five names Men, Boots,
        // Shoes, Women and Sandals each appear once, and the query counts them.
        assertTrue(run.contains("3 of 3 rows of " + doc + " were loaded."), run);
        String made = text(post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString", "select cat_name, 6 * 7 as answer "
            + "from tctg_cat_category where cat_name in ('Men', 'Boots', 'Shoes', 'Women', 'Sandals') and cat_next_version_id = 999999999").body());
        assertTrue(made.contains("5 rows selected"), made);
    }
}
