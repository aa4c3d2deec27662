/*
 * Checks the customizable home pages: save_customize.jsp creates a page when page_id is 0, adds
 * modules to it, orders them and deletes it. The ids of the page and its modules are read from the
 * HTML returned, with find, and passed to the later calls. The module's parameters are set through
 * save_params.jsp, and the layout is checked in my_home.jsp after a reload.
 */
package austin.utils;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

/** Customizing the home pages: modules placed and ordered, their parameters, pages deleted. */
class CustomizeHomeTest extends WebTest {

    @Test
    void customizedHomePageKeepsItsLayoutAfterReload() throws Exception {
        login();
        // With page_id 0 a new page named Work is made, and "add" lists two modules to put on it.
        String home = post("/lorrirel/save_customize.jsp", "page_id", "0", "page_name", "Work", "remove", "", "move", "",
            "add", "PAGES,0,PAGES,1", "delete_page", "0").body();
        String pageId = find("name=\"page_id\" value=\"(\\d+)\"", home);
        String first = find("instance_id=(\\d+)&minimized", home);
        // The first module's menu parameter is set to the System Administrator menu, whose links
        // include the users page checked below.
        post("/lorrirel/save_params.jsp", "__page_id__", pageId, "__instance_id__", first, "menu", "SYSTEM_ADMINISTRATOR");
        String custom = get("/lorrirel/customize.jsp?page_id=" + pageId).body();
        // The Home module's instance id is read from the option list of the customize page.
        String second = find("<option value='(\\d+)'>Home", custom);
        // The move list puts the Home module ahead of the first module, and the assertions below
        // check that order after the reload.
        post("/lorrirel/save_customize.jsp", "page_id", pageId, "page_name", "Work", "remove", "", "move", "0," + second + ",1," + first,
            "add", "", "delete_page", "0");
        String reloaded = get("/my_home.jsp?page_id=" + pageId).body();
        assertTrue(reloaded.contains("Work"));
        int homeAt = reloaded.indexOf("<b>Home</b>");
        int admin = reloaded.indexOf("<b>System Administrator</b>");
        assertTrue(homeAt > 0 && admin > homeAt, "Home first, then System Administrator");
        assertTrue(reloaded.contains("/administration/sec_users.jsp"));
    }

    @Test
    void deletedPageIsGoneAndForeignModulesAreRefused() throws Exception {
        login();
        String home = post("/lorrirel/save_customize.jsp", "page_id", "0", "page_name", "Scratch", "remove", "", "move", "",
            "add", "PAGES,0", "delete_page", "0").body();
        String pageId = find("name=\"page_id\" value=\"(\\d+)\"", home);
        // Instance 999999 is not on this user's pages, so its parameters are refused.
        assertTrue(get("/lorrirel/edit_params.jsp?page_id=" + pageId + "&instance_id=999999").body()
            .contains("The module is not on one of your pages."));
        // delete_page 1 deletes the page, which then no longer appears on the customize page.
        post("/lorrirel/save_customize.jsp", "page_id", pageId, "page_name", "Scratch", "remove", "", "move", "", "add", "",
            "delete_page", "1");
        assertFalse(get("/lorrirel/customize.jsp?page_id=" + pageId).body().contains("Scratch"));
    }
}
