/*
 * Tests of the script pages over HTTP. The sandbox runs posted text and reports its output, its
 * compile errors and its runtime errors. edit_script saves, runs and deletes a script of a given
 * type, and role_to_script_map ties a script to a role. The saved-script test runs in order: save,
 * list, run, map, delete. It then checks that the script is gone from both the console and the
 * role mapping.
 */
package austin.admin;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Scripts: the sandbox, and scripts saved, listed, run again, mapped to a role and deleted. */
class ScriptsTest extends WebTest {

    @Test
    void sandboxShowsOutputAndErrors() throws Exception {
        login();
        String page = post("/administration/adm_script_sandbox.jsp", "editor", "out.writeln('answer ' + (6 * 7));").body();
        assertTrue(page.contains("answer 42"));
        // Column 9 of "var x = ;" is the semicolon, where an expression was expected.
        page = post("/administration/adm_script_sandbox.jsp", "editor", "var x = ;").body();
        assertTrue(page.contains("Compile Time Error") && page.contains("line 1, column 9: syntax error"));
        page = post("/administration/adm_script_sandbox.jsp", "editor", "nothing();").body();
        // A call to an undefined name passes compilation and fails only when run.
        assertTrue(page.contains("Runtime Error") && page.contains("\"nothing\" is not defined"));
    }

    @Test
    void sandboxOpensTheExpressionEditorOnItsField() throws Exception {
        login();
        // The popup URL is taken from the first openTrigoPopupWin call. The editor it opens hands
        // its result back to the sandbox's builder field through opener.postRes.
        String url = find("openTrigoPopupWin\\('([^']*)'", get("/administration/adm_script_sandbox.jsp").body());
        assertTrue(url.contains("editor_type=EXPRESSION") && url.contains("form_element_handle=document.sandbox.builder"), url);
        String editor = get(url).body();
        assertTrue(editor.contains("<textarea name='d_rule'") && editor.contains("opener.postRes(doit, expression"), editor);
    }

    @Test
    void savedScriptIsListedRunsAgainAndIsDeleted() throws Exception {
        login();
        // Script type 0 is the type the page titles New Application Script. The same type is
        // passed to every later call on Sum.js.
        assertTrue(post("/administration/edit_script.jsp", "doit", "new", "script_type", "0").body().contains("New Application Script"));
        String page = post("/administration/edit_script.jsp", "doit", "save", "script_type", "0", "new_script", "true",
            "script_name", "Sum.js", "script_text", "out.writeln('sum ' + (40 + 2));").body();
        assertTrue(page.contains("Script Sum.js saved."));
        assertTrue(get("/administration/scripts_console.jsp").body().contains("submitScriptForm(\"false\", \"Sum.js\", \"0\")"));
        assertTrue(post("/administration/edit_script.jsp", "doit", "run", "script_type", "0", "script_name", "Sum.js").body()
            .contains("sum 42"));
        // Role 1 is mapped to Sum.js, and the role page then offers it as an option. Deleting the
        // script must drop it from that page too.
        assertTrue(post("/administration/role_to_script_map.jsp", "doit", "save", "role_id", "1", "role_name", "Admin",
            "selected_script_names", "Sum.js").body().contains("Mapping successfully updated"));
        assertTrue(get("/administration/role_to_script_map.jsp?role_id=1").body().contains("<option value='Sum.js'>Sum.js"));
        assertTrue(post("/administration/edit_script.jsp", "doit", "delete", "script_type", "0", "script_name", "Sum.js").body()
            .contains("Script Sum.js deleted."));
        assertFalse(get("/administration/scripts_console.jsp").body().contains("Sum.js"));
        assertFalse(get("/administration/role_to_script_map.jsp?role_id=1").body().contains("Sum.js"));
    }

    @Test
    void newScriptMayNotTakeTheNameOfAnother() throws Exception {
        login();
        post("/administration/edit_script.jsp", "doit", "save", "script_type", "1", "new_script", "true", "script_name", "t.js",
            "script_text", "1");
        // The second save still marks new_script, so the existing t.js is refused rather than
        // overwritten.
        String page = post("/administration/edit_script.jsp", "doit", "save", "script_type", "1", "new_script", "true",
            "script_name", "t.js", "script_text", "2").body();
        assertTrue(page.contains("exists already"));
        // A name containing ".." is refused as naming a folder, even though no script type is
        // posted.
        assertTrue(post("/administration/edit_script.jsp", "doit", "edit", "script_name", "../x").body()
            .contains("A script name may not be empty or name a folder."));
    }
}
