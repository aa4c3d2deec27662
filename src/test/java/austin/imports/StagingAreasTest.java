/*
 * Checks over HTTP that a staging area can be made only once per name, is listed as a data source,
 * and receives files through the uploader page. The upload calls bypass the inherited post helper
 * and send raw request bodies with the JDK HTTP client. The first upload uses the inherited client
 * after login, and the second uses a new HttpClient that carries none of that client's cookies.
 */
package austin.imports;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * Staging areas: made through their page (a name taken is refused), each a data source; a file
 * posted to the uploader goes into the area and is listed in the console; one posted without a login is refused.
 */
class StagingAreasTest extends ImportsWebTest {

    @Test
    void aStagingAreaIsMadeAndListsTheFilesPutIntoIt() throws Exception {
        login();
        String page = "/selletec/staging_area_create.jsp";
        assertTrue(post(page, "doit", "select_string_bean", "sequence", "1", "string_bean", "Inbox").body().contains("Staging area successfully created"));
        // A second create with the same name is refused.
        assertTrue(post(page, "doit", "select_string_bean", "sequence", "1", "string_bean", "Inbox").body().contains("Problem creating staging area"));
        // text flattens the page, so the area's name and its empty-folder note read as one run of
        // words.
        assertTrue(text(get("/selletec/staging_area_console.jsp").body()).contains("Inbox No files available"));
        assertTrue(text(get("/selletec/data_src_console.jsp").body()).contains("Inbox Staging area"));

        // upload_path is percent-encoded and decodes to /staging_areas/1/Inbox/items.csv; the
        // request body is the file's whole content.
        String answer = client.send(HttpRequest.newBuilder(URI.create(base() + "/selletec/uploader.jsp?company_code=acme&upload_path="
            + "%2Fstaging_areas%2F1%2FInbox%2Fitems.csv")).POST(HttpRequest.BodyPublishers.ofString("S-9;5\n")).build(),
            HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(answer.contains("<success>true</success>"), answer);
        // A fresh HttpClient has no cookie handler, so this request carries no session and the
        // uploader answers success false.
        answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base() + "/selletec/uploader.jsp?company_code=acme&upload_path="
            + "%2Fstaging_areas%2F1%2FInbox%2Fother.csv")).POST(HttpRequest.BodyPublishers.ofString("S-8;5\n")).build(),
            HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(answer.contains("<success>false</success>"), answer);
        String console = get("/selletec/staging_area_console.jsp").body();
        // The console links the Inbox folder by its encoded path and lists items.csv inside it.
        assertTrue(console.contains("docstore_selected_path=%2Fstaging_areas%2F1%2FInbox%2F'>Inbox</a>") && console.contains(">items.csv</a>"), console);
    }
}
