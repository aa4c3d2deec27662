/*
 * Writes small scripts into the document store under the data_dir system property and runs them
 * through the custom page and the invoker page. The custom page passes request parameters to its
 * script and refuses a name that climbs out of the script folder. The invoker runs a trigger
 * script only for a logged-in caller or for one that supplies a user together with that user's
 * password.
 */
package austin.utils;

import austin.WebTest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Pages running scripts of the document store: the custom page and the invoker. */
class ScriptPagesTest extends WebTest {

    /**
     * Creates the script folder if needed and writes the text as UTF-8, replacing any file of the
     * same name.
     */
    private static void script(String dir, String name, String text) throws Exception {
        base();
        File d = new File(System.getProperty("data_dir"), "docstore/scripts/" + dir);
        d.mkdirs();
        Files.write(new File(d, name).toPath(), text.getBytes("UTF-8"));
    }

    @Test
    void customPageShowsTheOutputOfItsScript() throws Exception {
        // who=Ann together with 6 * 7 gives Hello Ann, 42.
        script("trigo_app", "hello.js", "out.println('Hello ' + request.get('who') + ', ' + (6 * 7));");
        login();
        assertTrue(get("/utils/custom_page.jsp?script_name=hello.js&who=Ann").body().contains("Hello Ann, 42"));
        // A name starting with ../ gets the missing-information message instead of a script run.
        assertTrue(get("/utils/custom_page.jsp?script_name=../x.js").body().contains("Required information is not available"));
    }

    @Test
    void invokerRunsATriggerScript() throws Exception {
        script("triggers", "sum.js", "out.write('sum=' + (Number(request.get('a')) + 2));");
        // Before login, neither a company code alone nor a user without a password runs the
        // script; with a run, 40 + 2 would print sum=42.
        assertFalse(get("/utils/invoker.jsp?script=sum.js&company_code=acme&a=40").body().contains("sum=42"));
        assertFalse(get("/utils/invoker.jsp?script=sum.js&invoking_user=admin/acme&a=40").body().contains("sum=42"));
        assertTrue(get("/utils/invoker.jsp?script=sum.js&invoking_user=admin/acme&password=admin&a=40").body().contains("sum=42"));
        login();
        assertTrue(get("/utils/invoker.jsp?script=sum.js&company_code=acme&a=40").body().contains("sum=42"));
        // Even while logged in, an unknown company code gives an exception page.
        assertTrue(get("/utils/invoker.jsp?script=sum.js&company_code=nowhere&a=40").body().contains("Exception"));
    }
}
