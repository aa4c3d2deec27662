/*
 * Checks the usage report for a single day. It reads today's counts of feeds, items added and
 * items deleted. It then creates a catalog and a feed, uploads and loads a two-row file and
 * deletes one of the loaded items. It expects the counts to rise by one, two and one, and the SKU
 * and feed detail pages to name those events. The counts are compared as before-and-after
 * differences, so earlier activity on the same day does not change the outcome.
 */
package austin.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** The usage report of a day counts the feed file uploaded, the items its load added and the item deleted in the item list. */
class UsageReportTest extends ImportsWebTest {

    /** Today's counts of feeds, items added and items deleted. */
    private int[] counts() throws Exception {
        // The report is searched from today to today in month/day/year form, so every count covers
        // only events dated the current day.
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        String page = text(post("/administration/usage_report.jsp", "doit", "submit_search", "usage_report_from_date", today,
            "usage_report_to_date", today).body());
        return new int[] {Integer.parseInt(find("Feeds (\\d+)", page)), Integer.parseInt(find("Added (\\d+)", page)),
            Integer.parseInt(find("Deleted (\\d+)", page))};
    }

    @Test
    void theReportCountsWhatWasDoneInItsDays() throws Exception {
        login();
        int[] before = counts();
        String[] made = catalogAndMap("Boots", "Heels", "Bootwear");
        dataSource("Usage upload", "PUSH_WWW");
        String[] fetch = itemFeed("Boot list", "Usage upload", made[1], made[3], "BootsFileToBoots");
        // The file holds two rows, B-1 and B-2, which is why the Added count must grow by exactly
        // two.
        assertTrue(uploadAndLoad(fetch, "boots.csv", "B-1;1\nB-2;2\n".getBytes(StandardCharsets.UTF_8)).contains("2 of 2 rows"));
        String[] list = {"doit", "get_items", "selected_category", "-3", "ctg_id", made[3], "selection_id", "-1", "ctr_id", made[2],
            "version_id", "999999999"};
        // The regex takes the checkbox value of the row whose cell shows B-1. Its lookahead stops
        // the match from running past another checkbox, so it cannot return an earlier row's id.
        String b1 = find("itm_chkbox value='(\\d+)'>(?:(?!itm_chkbox).)*?>B-1<", post("/cyvaro/cat_item_list.jsp", list).body());
        assertTrue(post("/cyvaro/cat_preview_select.jsp", "catalog_id", made[3], "action_doit", "rm_items", "pipe_delim_item_ids", b1)
            .body().contains("1 item(s) deleted"));
        int[] after = counts();
        // One feed was uploaded, two items were added and one was deleted, so the three counts
        // must move by 1, 2 and 1.
        assertEquals(before[0] + 1, after[0]);
        assertEquals(before[1] + 2, after[1]);
        assertEquals(before[2] + 1, after[2]);
        String skus = text(get("/administration/usg_dtls.jsp?company=acme&usage=SKUs").body());
        assertTrue(skus.contains("Item Deleted admin") && skus.contains("Item Deleted: B-1 in Bootwear")
            && skus.contains("Item Added: B-2 in Bootwear"), skus);
        assertTrue(text(get("/administration/usg_dtls.jsp?company=acme&usage=Feeds").body()).contains("boots.csv uploaded"));
    }
}
