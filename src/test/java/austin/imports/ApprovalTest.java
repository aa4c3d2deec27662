/*
 * Checks that a binary feed whose loads need approval runs only after its request is approved. The
 * test sets up an upload data source and a binary feed through the feed wizard, then uploads a zip
 * holding one small GIF. It reads the load's request and job ids from the import console and tries
 * the load several times. It browses the doc store folder the feed writes to, to tell whether the
 * load has run.
 */
package austin.imports;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * An import whose loads need approval: none runs before its request is approved; a load then
 * waits for the request's approval (another one is refused meanwhile) and runs once it is given.
 */
class ApprovalTest extends ImportsWebTest {

    @Test
    void aLoadWaitsForTheApprovalOfTheImportsRequest() throws Exception {
        login();
        assertTrue(dataSource("Upload", "PUSH_WWW").contains("was added successfully"));
        String page = feedSteps(new String[] {"select_selectfeedname", "1", "sb_selectfeedname", "Approved pictures"},
            new String[] {"select_selectobjectgroup", "2", "sb_selectobjectgroup", "1"},
            new String[] {"select_selectdatafeedtype", "3", "sb_selectdatafeedtype", "BINARY_FEED"},
            new String[] {"select_selectfeedsemantics", "4", "sb_selectfeedsemantics", "FEED_REPLACE"});
        post(FEED, "doit", "select_selectdatasource", "sequence", "5", "sb_selectdatasource", find("value='(\\d+)'>Upload<", page));
        // The zip's entries are loaded into this doc store folder, which is the one browsed below.
        post(FEED, "doit", "select_selectzippath", "sequence", "14", "sb_selectzippath", "/approved/");
        post(FEED, "doit", "select_selectfileaction", "sequence", "15", "sb_selectfileaction", "replace");
        assertTrue(post(FEED, "doit", "select_selectuserid", "sequence", "16", "sb_selectuserid", "1").body().contains("Successfully added"));

        String feed = find("go_fetch\\((\\d+), \"Approved pictures\"", get(CONSOLE).body());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Builds a zip with one entry, boot.gif, whose bytes are only a GIF header; closing the
        // stream completes the archive before its bytes are taken.
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("boot.gif"));
            z.write("GIF89a".getBytes("UTF-8"));
        }
        upload("/selletec/fetch_process_push_www.jsp", "boots.zip", zip.toByteArray(), "doit", "upload_file", "feed_id", feed);
        // The go_load call for this feed carries the request id and the job id. With feed 7,
        // go_load(7, x, "", 12, 34) gives {"12", "34"}, so load[0] is the request and load[1] the
        // job.
        String[] load = find("go_load\\(" + feed + ", [^,]*, \"\", (\\d+, \\d+)\\)", get(CONSOLE).body()).split(", ");
        String doc = find("<option value='(/feeds/[^']*boots.zip)'", get(CONSOLE).body());
        String[] form = {"feed_id", feed, "job_id", load[1], "doc_store_path", doc, "params_doc_path", "", "request_id", load[0]};
        // Before any approval, the load is refused.
        assertTrue(post("/selletec/load_process.jsp", form).body().contains("has not been reviewed yet"));

        post("/alerts/request_detail.jsp", "doit", "get_by_id", "request_id", load[0]);
        // Approves the request that the preceding call opened on the detail page.
        post("/alerts/request_detail.jsp", "doit", "approve_request", "response_txt", "Go ahead");
        // After one approval, the first load attempt is accepted to wait, the next is refused, and
        // nothing reaches the folder yet.
        assertTrue(post("/selletec/load_process.jsp", form).body().contains("waits for the approval of request " + load[0]));
        assertTrue(post("/selletec/load_process.jsp", form).body().contains("has not been reviewed yet"));
        String browse = "/privevel/adm_browse_docstore.jsp";
        assertTrue(!post(browse, "doit", "browse", "docstore_selected_path", "/approved/").body().contains("boot.gif"));

        post("/alerts/request_detail.jsp", "doit", "get_by_id", "request_id", load[0]);
        // A second approval lets the waiting load run; the folder is then polled up to 60 times,
        // 500 ms apart, for about 30 seconds.
        post("/alerts/request_detail.jsp", "doit", "approve_request", "response_txt", "Load it");
        boolean loaded = false;
        for (int i = 0; i < 60 && !loaded; i++) {
            Thread.sleep(500);
            loaded = post(browse, "doit", "browse", "docstore_selected_path", "/approved/").body().contains("boot.gif");
        }
        assertTrue(loaded);
    }
}
