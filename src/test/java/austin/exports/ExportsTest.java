/*
 * Runs exports built on the shared fixture and follows each file from the export center to where
 * it lands: the download link, a folder under data_dir/suppliers/1, a stub mail server, an
 * approval request or a job status. Each test calls fixture() first, which logs in and builds the
 * catalog, spec, map and script only on its first call. Distributions are made through the
 * distribution wizard, and their ids are scraped from the distribution table by name.
 */
package austin.exports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Exports of a catalog made in the export wizard, run from the export center into files, listed and downloaded. */
class ExportsTest extends ExportsFixture {

    /** Makes a distribution copying files into a folder of the company's incoming FTP area; returns its id. */
    String folder(String name, String path) throws Exception {
        String page = "/selletec/distribution.jsp";
        // Sequence -1 opens a fresh wizard, then steps 1 to 3 set the name, the type and the
        // target folder.
        post(page, "sequence", "-1");
        post(page, "doit", "select_distribution_name", "sequence", "1", "dist_name", name);
        post(page, "doit", "select_distribution_type", "sequence", "2", "dist_type", "INCOMING_FTP");
        post(page, "doit", "commit", "sequence", "3", "dist_hostname", "ftp.acme.example", "dist_userid", "acme", "dist_path", path);
        // The id comes from the edit1 link in the row whose cell holds the name.
        return find("<td>" + name + "</td>.*?edit1\\(\"(\\d+)\"", get("/selletec/distribution_table.jsp").body());
    }

    /** The files in a folder of the company's incoming FTP area. */
    static String[] sent(String path) throws Exception {
        String[] files = new File(System.getProperty("data_dir"), "suppliers/1/" + path).list();
        // File.list returns null when the folder does not exist yet, so an unsent export gives an
        // empty array, letting tests assert length 0.
        return files == null ? new String[0] : files;
    }

    @Test
    void exportWritesTheItemsAsItsMapLaysThemOutListedDownloadedAndSent() throws Exception {
        fixture();
        // Approver -1 means no approval step, so the file goes to the folder straight away.
        String id = export("BootFeed", "ITEM_ALL", null, folder("Buyer", "buyer"), "-1");
        String center = run(id, "BootFeed_1.txt");
        String url = find("href='(/suppliers/[^']*BootFeed_1.txt)'", center);
        // The script prints each item's values joined by ';', one line per item: B-1;red and
        // B-2;blue.
        assertEquals("B-1;red\nB-2;blue\n", get(url).body());
        assertEquals("BootFeed_1.txt", sent("buyer")[0]);

        // A date range wide enough to include today's file.
        String files = post("/selletec/generated_files.jsp", "doit", "display_results", "srch_from_date", "01/01/2000", "srch_to_date",
            "12/31/2099", "mktspec_id", feed).body();
        // The listing also counts the items and names the catalog.
        assertTrue(files.contains(url) && files.contains("(2 items of ExBoots"), files);
        assertTrue(post("/selletec/generated_files.jsp", "doit", "display_results", "mktspec_id", feed).body().contains(url));
        assertTrue(post("/cyvaro/spec_map.jsp", "doit", "edit_map", "sequence", "5", "spec_map_id", map).body().contains("BootsToFeed"));

        // magic_number gets a new nanoTime value on each post.
        post("/selletec/syndication_main.jsp", "doit", "rm_sel", "magic_number", "" + System.nanoTime(), "syn_checkbox", id);
        assertFalse(get("/selletec/syndication_main.jsp").body().contains(">BootFeed<"));
    }

    @Test
    void fileMailedToADistributionIsReadInTheExportsCharset() throws Exception {
        fixture();
        File dir = Files.createTempDirectory("mails").toFile();
        // Runs the stub as its own JVM from source, with port 0 and the folder to write mails
        // into.
        Process smtp = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SmtpStub.java", "0", dir.getPath()).start();
        try {
            String line = new BufferedReader(new InputStreamReader(smtp.getInputStream())).readLine();
            // The first line the stub prints ends with its port, taken after the last space.
            System.setProperty("smtp_port", line.substring(line.lastIndexOf(' ') + 1));
            String page = "/selletec/distribution.jsp";
            post(page, "sequence", "-1");
            post(page, "doit", "select_distribution_name", "sequence", "1", "dist_name", "Wide mail");
            post(page, "doit", "select_distribution_type", "sequence", "2", "dist_type", "EMAIL");
            post(page, "doit", "commit", "sequence", "3", "dist_email", "wide@acme.example");
            // Only exports made after this line use UTF-16.
            charset = "UTF-16";
            run(export("BootWide", "ITEM_ALL", null, find("<td>Wide mail</td>.*?edit1\\(\"(\\d+)\"", get("/selletec/distribution_table.jsp").body()),
                "-1"), "BootWide_1.txt");
            File mail = new File(dir, "mail-1.eml");
            // Waits up to 40 × 250 ms, 10 seconds, for the first mail.
            for (int i = 0; i < 40 && !mail.exists(); i++) Thread.sleep(250);
            // The mail shows B-1;red as plain text although the file was written in UTF-16.
            assertTrue(Files.readString(mail.toPath()).contains("B-1;red"));
        } finally {
            // In finally so the stub process ends even when an assertion fails.
            smtp.destroy();
        }
    }

    @Test
    void exportOfDifferencesTakesTheItemsAddedSinceTheVersion() throws Exception {
        fixture();
        // Starts a new catalog version before B-3 is added, so B-3 is the only difference after
        // it.
        post("/cyvaro/catalog_detail.jsp", "doit", "insert_new_version", "catalog_id", ctg, "attribute_value", "before B-3");
        items(ctg, ctr, new String[] {"B-3", "green"});
        String version = find("radio_ver_id value='(\\d+)'", get("/cyvaro/catalog_detail.jsp?catalog_id=" + ctg).body());
        // The diff type adds the older-version step, whose answer is followed by both diff types A
        // and M; the empty distribution sends the file nowhere.
        String id = export("BootNews", "ITEM_DIFF_VERSIONS", new String[] {"sb_ctg_version_older", version}, "", "-1");
        assertEquals("B-3;green\n", get(find("href='(/suppliers/[^']*BootNews_1.txt)'", run(id, "BootNews_1.txt"))).body());
    }

    @Test
    void fileOfAnExportWithAnApproverIsSentOnceApproved() throws Exception {
        fixture();
        String id = export("BootCheck", "ITEM_ALL", null, folder("Checked buyer", "checked"), "1");
        // Step 15 of the wizard shows user 1 selected as approver.
        assertTrue(post("/selletec/cat_ctg_to_mkt_upload.jsp", "sequence", "15").body().contains("<option value='1' selected>"));
        String request = find("submit_request_detail_form\\(\"(\\d+)\"\\)", run(id, "BootCheck_1.txt"));
        // Nothing reaches the folder while the request is pending.
        assertEquals(0, sent("checked").length);
        String review = post("/alerts/request_detail.jsp", "doit", "get_by_id", "request_id", request).body();
        assertTrue(review.contains("generated the file BootCheck_1.txt and is <b>pending approval</b>"), review);
        assertTrue(post("/alerts/request_detail.jsp", "doit", "approve_request", "response_txt", "fine").body()
            .contains("Request status successfully changed"));
        // Approving copies the file into the distribution's folder.
        assertTrue(Files.readString(new File(System.getProperty("data_dir"), "suppliers/1/checked/BootCheck_1.txt").toPath()).contains("B-1;red"));
    }

    @Test
    void runEndsInErrorNamingTheDistributionsThatTookTheFileWhenOneRefusesIt() throws Exception {
        fixture();
        String page = "/selletec/distribution.jsp";
        post(page, "sequence", "-1");
        post(page, "doit", "select_distribution_name", "sequence", "1", "dist_name", "Nobody");
        post(page, "doit", "select_distribution_type", "sequence", "2", "dist_type", "HTTP_POST");
        // An HTTP POST distribution to a page the server lacks, so the post gets a 404.
        post(page, "doit", "commit", "sequence", "3", "dist_hostname", base() + "/no/such/page", "dist_userid", "text/plain");
        String dist = find("<td>Nobody</td>.*?edit1\\(\"(\\d+)\"", get("/selletec/distribution_table.jsp").body());
        // Two distributions joined by |: the failing one and a working folder.
        String id = export("BootLost", "ITEM_ALL", null, dist + "|" + folder("Shelf", "shelf"), "-1");
        // (?s) lets the greedy .* cross lines and cut everything up to the last BootLost label, so
        // the job link found belongs to this export's row.
        String job = find("submit_job_detail_form\\(\"(\\d+)\"", run(id, "BootLost_1.txt").replaceAll("(?s).*>BootLost<", ""));
        String status = "";
        for (int i = 0; i < 40 && !status.contains("could not be sent"); i++) {
            Thread.sleep(250);
            status = post("/dalbenix/complete_status.jsp", "job_id", job).body();
        }
        // The error names the distribution that refused the file and, in brackets, the ones that
        // took it.
        assertTrue(status.contains("Error") && status.contains("BootLost_1.txt could not be sent: Distribution Nobody: the server answered 404"
            + " (sent to Shelf: copied to the folder shelf)"), status);
    }
}
