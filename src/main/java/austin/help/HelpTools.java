package austin.help;

import austin.context.AustinContext;
import austin.locale.AustinHelpPage;
import austin.locale.AustinPage;
import austin.locale.PageList;

import java.util.ArrayList;
import java.util.Locale;

/** Links to the help pages, and the search of their titles and descriptions. */
public class HelpTools {

    public static String getURL(AustinContext ctx, int helpPageId) {
        return ctx.getPageURL(helpPageId);
    }

    public static String getLink(AustinContext ctx, int helpPageId, String text) {
        // The text is put in as given, so it is read as HTML.
        return "<a href='" + getURL(ctx, helpPageId) + "'>" + text + "</a>";
    }

    /** Answers a help page in the form of the help pages: its title bar ("Help: " and the title), then its text. */
    public static void write(javax.servlet.http.HttpServletResponse response, String title, String body) throws java.io.IOException {
        // Set before getWriter, so the writer encodes with this charset.
        response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);
        // The title goes into both the head and the title bar as given.
        response.getWriter().println("<html><head><title>" + title + "</title><link rel='stylesheet' type='text/css' href='/help/HelpStyle.css'></head><body>"
            + "<table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC' style='border:1px solid #646464'>"
            + "<tr><td class='title'><b>Help: " + title + "</b></td></tr></table><br>" + body + "</body></html>");
    }

    /** The help pages whose title or description holds the text, as AustinHelpPage objects. */
    public static ArrayList search(AustinContext ctx, String text, boolean caseSensitive) {
        ArrayList<AustinHelpPage> found = new ArrayList<AustinHelpPage>();
        // Locale.ROOT keeps the lowercasing the same whatever the server's default locale.
        String needle = caseSensitive ? text : text.toLowerCase(Locale.ROOT);
        for (AustinPage page : PageList.getPages()) {
            // A page counts as help if its key starts with HELP_ or its URL with /help/.
            if (!page.getKey().startsWith("HELP_") && !page.getURL().startsWith("/help/")) continue;
            // Joined with a space, so "Intro Catalogs" matches a title ending in "Intro" followed
            // by a description starting with "Catalogs".
            String haystack = page.getTitle() + " " + page.getDescription();
            if (!caseSensitive) haystack = haystack.toLowerCase(Locale.ROOT);
            // A substring match: with case ignored, "cat" finds "Catalog".
            if (haystack.indexOf(needle) >= 0) found.add(new AustinHelpPage(page));
        }
        // Empty when nothing matches; an empty text matches every help page.
        return found;
    }
}
