package austin.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import austin.WebTest;

import java.net.CookieManager;

import org.junit.jupiter.api.Test;

/** The database connections a request took are given back when it ends, even where the page does not free them. */
class ConnectionTest extends WebTest {

    @Test
    void twoHundredSessionsOfTheServerPagesLeaveTheProgramAnswering() throws Exception {
        String[] pages = {"/cyvaro/specExplorerServer.jsp?doit=SEARCH&specSearchStr=a&start=0&maxResults=10",
            "/beldatra/attributeSelectionServer.jsp?doit=SEARCH&searchSelection=a&start=0&listMaxResults=10",
            "/cyvaro/attributeGroupServer.jsp?doit=SPEC_LIST&spec_start=0&spec_max_res=10",
            "/cyvaro/hierarchyBrowser.jsp?ctgId=1&ctrId=1&catId=1&verId=1&start=0&count=10"};
        for (int i = 0; i < 200; i++) {
            ((CookieManager) client.cookieHandler().get()).getCookieStore().removeAll();
            login();
            get(pages[i % pages.length]);
        }
        ((CookieManager) client.cookieHandler().get()).getCookieStore().removeAll();
        assertTrue(login().contains("/utils/trigoMain.jsp"));
        assertTrue(get("/my_home.jsp").body().contains("Get started by clicking on the 'Add New Page' button."));
    }
}
