/*
 * Serves the fixed v2.2 release notes page through HelpTools.write, with a title and an HTML body
 * and no input taken from the request.
 */
package help;

import austin.help.HelpTools;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jasper.runtime.HttpJspBase;

/** /help/help_release_notes_22.jsp, linked from the 2.3 release notes: the release notes of version 2.2, as those tell of it. */
public final class help_release_notes_22 extends HttpJspBase {

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Both links are relative and resolve within this help directory: one leads back to
        // help_release_notes.jsp, and the other leads forward to the v2.3 notes, which describe
        // the 2.2.2 changes.
        HelpTools.write(response, "Release Notes for v2.2", "<p class='body'><a href=help_release_notes.jsp>[Back to Current"
            + " Release Notes]</a></p><p class='subtitle'>Release Notes for v2.2</p><p class='body'>Version 2.2 offered three display"
            + " styles; the Business display style, the fourth, came with 2.3. Specs could be imported and exported, by administrators"
            + " only. Lookup tables were limited in the types of fields allowed both for lookup and the values returned, and could not"
            + " be imported, auto-calculated or validated. The intermediate release 2.2.2 was not pushed out to all customers: its"
            + " changes are described in the <a href=help_release_notes_23.jsp>Release Notes for v2.3</a>.</p>");
    }
}
