package austin.imports;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the import tests share: finding in pages, uploading files, making data sources and feeds through their pages. */
abstract class ImportsWebTest extends WebTest {

    static final String FEED = "/selletec/add_new_feed.jsp";
    static final String CONSOLE = "/selletec/feeds_main.jsp";

    static String find(String regex, String body) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(body);
        assertTrue(m.find(), regex + " in " + body);
        return m.group(1);
    }

    static String text(String html) {
        return html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
    }

    /** Posts a multipart form with a file "file" of a name and content, and the fields given. */
    String upload(String path, String fileName, byte[] content, String... fields) throws Exception {
        String b = "----imports" + System.nanoTime();
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
            + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(content);
        body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        return client.send(HttpRequest.newBuilder(URI.create(base() + path)).header("Content-Type", "multipart/form-data; boundary=" + b)
            .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Makes a data source of a kind with its details (ds_ fields) through its page; returns the page's answer. */
    String dataSource(String name, String type, String... details) throws Exception {
        String page = "/selletec/data_source_create.jsp";
        post(page, "doit", "new_source");
        post(page, "doit", "select_selectdatasourcename", "sequence", "1", "sb_selectdatasourcename", name);
        post(page, "doit", "select_selectdatasourcetype", "sequence", "2", "sb_selectdatasourcetype", type);
        String[] form = new String[details.length + 4];
        form[0] = "doit";
        form[1] = "select_selectdatasourcedetails";
        form[2] = "sequence";
        form[3] = "3";
        System.arraycopy(details, 0, form, 4, details.length);
        return post(page, form).body();
    }

    /** Posts the steps of the new feed page in turn, each {doit, sequence, field, value}; returns the last answer. */
    String feedSteps(String[]... steps) throws Exception {
        post(FEED, "doit", "add_new_feed");
        String page = "";
        for (String[] s : steps) page = post(FEED, "doit", s[0], "sequence", s[1], s[2], s[3]).body();
        return page;
    }

    /** Waits for the run of a schedule to end; returns the schedule's status page. */
    String finished(String scheduleId) throws Exception {
        String page = "";
        for (int i = 0; i < 60; i++) {
            page = get("/dalbenix/schedule_popup.jsp?sch_id=" + scheduleId).body();
            if (text(page).matches(".*(Took [0-9]+ s (Completed|Error|Stopped)).*")) return page;
            Thread.sleep(500);
        }
        return page;
    }
}
