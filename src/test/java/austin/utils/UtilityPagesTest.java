/*
 * Checks a set of utility pages: bookmarks in My links, the chosen look, saved table settings, the
 * user picker, the file echo and the spelling dialog's lexicons. The file echo and spelling tests
 * work on files under the folder named by the data_dir system property, which dataDir returns.
 */
package austin.utils;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** My links, the look, table configuration, user selection, file echo and the spelling dialog. */
class UtilityPagesTest extends WebTest {

    /**
     * base() runs before the property is read, so data_dir is read only after base() has run, even
     * in tests that call dataDir before logging in.
     */
    private static File dataDir() throws Exception {
        base();
        return new File(System.getProperty("data_dir"));
    }

    @Test
    void bookmarkAddedShowsInMyLinksUntilDeleted() throws Exception {
        login();
        // The extra parameters are separated by "|" and come back as the query "x=1&y=2" of the
        // bookmark's link.
        String added = post("/utils/bookmarkServer.jsp", "my_links_doit", "add", "my_links_submenu", "PAGE_OBJ_CHANGE_LOOK",
            "my_links_extra", "x=1|y=2", "my_links_title", "Look of mine").body();
        // The quotes in the returned link are escaped with backslashes, so the expected text
        // contains \' around the link.
        assertTrue(added.contains("href=\\'/utils/change_look.jsp?x=1&y=2\\'"));
        assertTrue(added.contains("Look of mine"));
        String deleted = post("/utils/bookmarkServer.jsp", "my_links_doit", "del", "my_links_submenu", "PAGE_OBJ_CHANGE_LOOK",
            "my_links_extra", "x=1|y=2", "my_links_title", "Look of mine").body();
        assertFalse(deleted.contains("Look of mine"));
    }

    @Test
    void changedLookIsApplied() throws Exception {
        login();
        assertTrue(get("/utils/change_look.jsp").body().contains("submit_change_look_form(\"PROF_LOOK\")"));
        post("/my_home.jsp", "display_look", "PROF_LOOK");
        assertTrue(get("/utils/change_look.jsp").body().contains("submit_change_look_form(\"PROF_LOOK\"); return false' checked"));
    }

    @Test
    void tableConfigurationIsKept() throws Exception {
        login();
        String headers = "\"Name|*Size*|\"";
        // The configuration of table 118 is saved with sort column Size, descending order, the
        // Name column hidden and 10 rows per page.
        post("/utils/configure_table.jsp", "doit", "save", "tableId", "118", "headers", headers, "sortable", "true",
            "pageSize", "10", "sortCol", "Size", "sortOrder", "DESC", "hideCols", "Name");
        // Posting the table again without "doit" shows the saved settings as the marked radio
        // buttons, checkboxes and option.
        String page = post("/utils/configure_table.jsp", "tableId", "118", "headers", headers, "sortable", "true").body();
        assertTrue(page.contains("name=radio_sort  value='Size' checked"));
        assertTrue(page.contains("name=col_hide value='Name' checked"));
        assertTrue(page.contains("value='DESC' checked"));
        assertTrue(page.contains("<option value='10' selected>"));
    }

    @Test
    void userSelectionListsTheCompanysUsers() throws Exception {
        login();
        assertTrue(get("/utils/select_user_ids.jsp").body().contains("name=user_list value='1|Admin Administrator'"));
    }

    @Test
    void fileEchoKeepsThePostedBody() throws Exception {
        // The echo is posted without logging in.
        post("/utils/file_echo.jsp", "order", "4711");
        File[] files = new File(dataDir(), "suppliers/file_echo").listFiles();
        // Exactly one file is expected, so the folder must hold only the file this post made.
        assertEquals(1, files.length);
        assertEquals("order=4711\n", new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
    }

    @Test
    void spellingDialogListsItsLexicons() throws Exception {
        File dir = new File(dataDir(), "spell");
        dir.mkdirs();
        // The lexicon file is written before the dialog is opened, so it appears among the
        // lexicons offered.
        Files.write(new File(dir, "Nederlands.lex").toPath(), "kleur\n".getBytes("UTF-8"));
        login();
        Matcher m = Pattern.compile("<option name=\"([^\"]*)\"").matcher(get("/spell/spell_checker.jsp").body());
        // English comes first; the second find then moves the matcher to the next option, whose
        // name is compared below.
        assertTrue(m.find() && m.group(1).equals("English") && m.find()); // the English one is there out of the box
        assertEquals("Nederlands", m.group(1));
        assertEquals("kleur\n", get("/spell/lexicons/Nederlands.lex").body()); // read by the dialog's script
        assertTrue(get("/spell/lexicons/English.lex").body().contains("\nthe\n"));
    }
}
