package austin.statics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import austin.WebTest;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Every static file (script, style sheet, image, page) that the built pages load is served. */
public class StaticFilesTest extends WebTest {

    /**
     * Captures the value of src, href or action ending in one of these extensions, quoted or not.
     * A reference followed by a query string does not match.
     */
    private static final Pattern REF = Pattern.compile("(?:src|href|action)\\s*=\\s*[\"']?([^\"' >]+\\.(?:js|css|gif|jpg|png|html|jsp))[\"' >]");

    @Test
    public void pagesLoadTheirStaticFiles() throws Exception {
        login();
        String[] pages = {"/utils/enterLogin.jsp", "/utils/trigoMain.jsp", "/my_home.jsp", "/help/help_intro.jsp",
            "/help/help_release_notes_23.jsp", "/help/content/catalog_search.jsp", "/utils/change_look.jsp", "/spell/spell_checker.jsp",
            "/beldatra/attribute_group.jsp", "/administration/sec_users.jsp", "/selletec/queue_console.jsp", "/alerts/alerts_display.jsp",
            "/privevel/adm_browse_docstore.jsp"};
        int checked = 0;
        for (String page : pages) {
            Matcher m = REF.matcher(get(page).body());
            while (m.find()) {
                // Relative references resolve against the page, e.g. "../js/a.js" from
                // "/help/content/catalog_search.jsp" gives "/help/js/a.js".
                String path = URI.create(page).resolve(m.group(1)).getPath();
                // blank.jsp is still fetched as a static file.
                if (path.endsWith(".jsp") && !path.equals("/blank.jsp")) continue; // pages, not static files
                assertEquals(200, get(path).statusCode(), path + " (loaded by " + page + ")");
                checked++;
            }
        }
        // Requiring more than 40 keeps the test from passing when the pattern stops matching
        // anything.
        assertEquals(true, checked > 40, "static files checked: " + checked);
    }

    /** A browser drops a form written inside another: the catalog console's links to the items need theirs outside the table form. */
    @Test
    public void consoleFormsDoNotNest() throws Exception {
        login();
        String page = get("/cyvaro/ctg_console.jsp").body();
        int table = page.indexOf("name=table_bean_form");
        // The table form must come after the links' form in the page.
        assertEquals(true, table > page.indexOf("name=catitemlist_webaction_form"), "the links' form precedes the table form");
    }
}
