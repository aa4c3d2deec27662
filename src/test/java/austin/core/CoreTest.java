/*
 * Drives the login page, the main frame, the home page, the help pages and sign-out over HTTP with
 * WebTest's get, post and login helpers, checking for markers in the returned HTML. Tests that
 * need a session call login() first. The wrong-password test posts the login form itself.
 */
package austin.core;

import austin.WebTest;
import austin.locale.AustinPage;
import austin.locale.PageList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Log in, the main frame and its menus, the home page, the help pages and signing out. */
class CoreTest extends WebTest {

    @Test
    void wrongPasswordShowsTheError() throws Exception {
        assertTrue(get("/utils/enterLogin.jsp").body().contains("name=chk_login_form"));
        // These are the fields the chk_login form sends. A refused login answers with the error
        // and the same form again.
        String page = post("/utils/enterLogin.jsp", "doit", "chk_login", "username", "admin", "password", "wrong",
            "company_code", "acme").body();
        assertTrue(page.contains("Invalid username/password/company code."));
        assertTrue(page.contains("name=chk_login_form"));
    }

    @Test
    void administratorReachesTheMainFrameAndHome() throws Exception {
        assertTrue(login().contains("src=\"/utils/trigoMain.jsp\""));
        String main = get("/utils/trigoMain.jsp").body();
        // Each top menu area must be built as a MenuButton in the main frame's script, and the
        // area name is the failure message.
        for (String area : new String[] {"Home", "Product Manager", "Collaboration Manager", "Data Model Manager",
                "System Administrator"}) {
            assertTrue(main.contains("new MenuButton('" + area + "'"), area);
        }
        assertTrue(main.contains("new RPMI('My Home', '/my_home.jsp'"));
        String home = get("/my_home.jsp").body();
        assertTrue(home.contains("Get started by clicking on the 'Add New Page' button."));
        assertFalse(home.contains("You do not have privilege"));
    }

    @Test
    void eachHelpPageOpens() throws Exception {
        login();
        // The four release-note pages are added by hand to the help pages from PageList. The list
        // is an ArrayList because List.of cannot be added to.
        List<String> urls = new ArrayList<String>(List.of("/help/help_release_notes.jsp",
            "/help/help_release_notes_21.jsp", "/help/help_release_notes_214.jsp", "/help/help_release_notes_23.jsp"));
        for (AustinPage page : PageList.getPages()) {
            if (page.getURL().startsWith("/help/")) urls.add(page.getURL());
        }
        // Pins the count at 37, so adding or removing a help page in PageList changes this number.
        assertEquals(37, urls.size());
        for (String url : urls) {
            HttpResponse<String> r = get(url);
            assertEquals(200, r.statusCode(), url);
            // A help page that shows the login form would mean the logged-in session was not
            // accepted there.
            assertFalse(r.body().contains("name=chk_login_form"), url);
        }
        String found = get("/help/help_search.jsp?input_text=charset").body();
        assertTrue(found.contains("<a href='/help/aggregation/feed_charset.jsp'>Feed Charset Help</a>"));
    }

    @Test
    void signingOutReturnsToLogin() throws Exception {
        login();
        HttpResponse<String> out = get("/utils/signout.jsp");
        // The response's final URI ends in /index.html, which points on to enterLogin.jsp. A later
        // request for home gets the login form, so the session has ended.
        assertTrue(out.uri().getPath().endsWith("/index.html"));
        assertTrue(out.body().contains("url=/utils/enterLogin.jsp"));
        assertTrue(get("/my_home.jsp").body().contains("name=chk_login_form"));
    }
}
