/*
 * Checks a binary import end to end. A zip holding one entry is posted raw to the uploader page
 * and stored in the document store, and a document store data source points at it. A binary
 * replacing feed is built step by step over that source. The feed's go_fetch arguments from the
 * console schedule an immediate fetch. The test waits for the run to finish, checks the file count
 * and unzip target in its status, and browses the target folder for the entry.
 */
package austin.imports;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * A binary import from a document store data source: the fetch page schedules the feed's job,
 * which fetches the zip from the document store and unzips it into the feed's folder.
 */
class FetchTest extends ImportsWebTest {

    @Test
    void aFetchFromTheDocumentStoreRunsTheImportsJob() throws Exception {
        login();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the zip stream before reading its bytes writes the zip's end records.
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("red/shoe.gif"));
            z.write("GIF89a".getBytes("UTF-8"));
        }
        // The raw zip is the request body, and the URL-encoded upload_path names where it is
        // stored.
        assertTrue(client.send(HttpRequest.newBuilder(URI.create(base() + "/selletec/uploader.jsp?company_code=acme&upload_path=%2Fincoming%2Fpics.zip"))
            .POST(HttpRequest.BodyPublishers.ofByteArray(zip.toByteArray())).build(), HttpResponse.BodyHandlers.ofString()).body()
            .contains("<success>true</success>"));
        assertTrue(dataSource("Incoming", "DOC_STORE", "ds_DOC_STORE_PATH", "/incoming/pics.zip").contains("was added successfully"));
        String page = feedSteps(new String[] {"select_selectfeedname", "1", "sb_selectfeedname", "Pictures"},
            new String[] {"select_selectobjectgroup", "2", "sb_selectobjectgroup", "1"},
            new String[] {"select_selectdatafeedtype", "3", "sb_selectdatafeedtype", "BINARY_FEED"},
            new String[] {"select_selectfeedsemantics", "4", "sb_selectfeedsemantics", "FEED_REPLACE"});
        post(FEED, "doit", "select_selectdatasource", "sequence", "5", "sb_selectdatasource", find("value='(\\d+)'>Incoming<", page));
        // The sequence jumps from 5 to 14 because the charset, file spec, catalog and map steps an
        // item feed takes are skipped for this binary feed.
        post(FEED, "doit", "select_selectzippath", "sequence", "14", "sb_selectzippath", "/images", "sb_selectzippath_keep", "on");
        post(FEED, "doit", "select_selectfileaction", "sequence", "15", "sb_selectfileaction", "keep");
        assertTrue(post(FEED, "doit", "select_selectuserid", "sequence", "16", "sb_selectuserid", "-1").body().contains("Successfully added"));

        // The go_fetch arguments are feed id, name, data source id and job id; after splitting on
        // ', ', indexes 0, 2 and 3 hold the numbers.
        String[] fetch = find("go_fetch\\((\\d+, \"Pictures\", \\d+, \\d+)\\)", get(CONSOLE).body()).split(", ");
        String scheduled = post("/selletec/feed_fetch_handler.jsp", "feed_id", fetch[0], "feed_name", "Pictures", "ds_id", fetch[2],
            "job_id", fetch[3]).body();
        assertTrue(scheduled.contains("scheduled for an immediate fetch"), text(scheduled));
        // The schedule id comes from the answer's check_status_form link, and finished polls until
        // the run reports an end state.
        String run = text(finished(find("check_status_form\\(\"(\\d+)\"\\)", scheduled)));
        assertTrue(run.contains("1 files of /feeds/1/Pictures/") && run.contains("were put into /images/."), run);
        assertTrue(post("/privevel/adm_browse_docstore.jsp", "doit", "browse", "docstore_selected_path", "/images/red/").body().contains("shoe.gif"));
    }
}
