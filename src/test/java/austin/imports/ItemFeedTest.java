package austin.imports;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * An import of a delimited file into a catalog: a catalog on a spec (a required "sku", a number
 * "color"), a file spec (code, colour) mapped to it, a data source uploaded from the browser, the
 * feed made in the new import page; the file is uploaded, loaded by the scheduler, its good rows
 * become items and its bad row is reported; the feed is deleted.
 */
class ItemFeedTest extends ImportsWebTest {

    @Test
    void anUploadedFileLoadsItsRowsAsItemsAndReportsTheRowBreakingTheSpec() throws Exception {
        login();
        String[] made = catalogAndMap("Shoes", "Uppers", "Footwear");
        String shoes = made[0], file = made[1], ctr = made[2], catalog = made[3];

        assertTrue(dataSource("Browser", "PUSH_WWW").contains("was added successfully"));
        String[] fetch = itemFeed("Shoe list", "Browser", file, catalog, "ShoesFileToShoes");
        // For a browser data source, the fetch handler answers with the upload form for the feed
        // instead of scheduling a job.
        assertTrue(post("/selletec/feed_fetch_handler.jsp", "feed_id", fetch[0], "feed_name", "Shoe list", "ds_id", fetch[2], "job_id", fetch[3])
            .body().contains("name=feed_id value=\"" + fetch[0] + "\""));
        // There are three rows. Row 2's "blue" breaks the number color, and row 3's code is
        // quoted. Only rows 1 and 3 may load.
        byte[] csv = "S-1;42\nS-2;blue\n\"S-3\";7\n".getBytes(StandardCharsets.UTF_8);
        assertTrue(upload("/selletec/fetch_process_push_www.jsp", "shoes.csv", csv, "doit", "upload_file", "feed_id", fetch[0])
            .contains("shoes.csv</b> file has been placed"));
        String doc = find("<option value='(/feeds/[^']*shoes.csv)'", get(CONSOLE).body());
        String scheduled = post("/selletec/load_process.jsp", "feed_id", fetch[0], "job_id", fetch[3], "doc_store_path", doc,
            "params_doc_path", "", "request_id", "-1").body();
        String run = text(finished(find("sch_id=(\\d+)", scheduled)));
        // Rows are numbered from 1, so "Row 2" is the S-2 row.
        assertTrue(run.contains("2 of 3 rows of " + doc + " were loaded.") && run.contains("Row 2: Item [S-2]: Shoes/color is not a Number"), run);

        String items = text(post("/cyvaro/cat_item_list.jsp", "doit", "get_items", "selected_category", "-3", "ctg_id", catalog, "selection_id",
            "-1", "ctr_id", ctr, "version_id", "999999999").body());
        assertTrue(items.contains("S-1") && items.contains("S-3") && !items.contains("S-2"), items);
        // The second file changes S-1's color from 42 to 43.
        assertTrue(uploadAndLoad(fetch, "again.csv", "S-1;43\n".getBytes(StandardCharsets.UTF_8)).contains("1 of 1 rows"));
        String color = text(post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString", "select itm_primary_key, ita_value "
            + "from tctg_itm_item, tctg_ita_item_attributes where ita_item_id = itm_id and itm_container_id = " + catalog
            + " and itm_next_version_id = 999999999 and ita_next_version_id = 999999999 and ita_value in ('42', '43', '7')").body());
        // 42 must no longer be a current value, so exactly S-1 with 43 and S-3 with 7 remain,
        // which makes two rows.
        assertTrue(color.contains("S-1 43") && color.contains("S-3 7") && color.contains("2 rows selected"), color);

        assertTrue(post(CONSOLE, "doit", "delete_feed", "feed_id", fetch[0], "feed_name", "Shoe list").body().contains("was deleted"));
        // Once the feed is deleted, its go_fetch call disappears from the console.
        assertFalse(get(CONSOLE).body().contains("go_fetch(" + fetch[0]));
    }
}
