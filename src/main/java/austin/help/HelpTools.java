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
        return "<a href='" + getURL(ctx, helpPageId) + "'>" + text + "</a>";
    }

    /** The help pages whose title or description holds the text, as AustinHelpPage objects. */
    public static ArrayList search(AustinContext ctx, String text, boolean caseSensitive) {
        ArrayList<AustinHelpPage> found = new ArrayList<AustinHelpPage>();
        String needle = caseSensitive ? text : text.toLowerCase(Locale.ROOT);
        for (AustinPage page : PageList.getPages()) {
            if (!page.getKey().startsWith("HELP_") && !page.getURL().startsWith("/help/")) continue;
            String haystack = page.getTitle() + " " + page.getDescription();
            if (!caseSensitive) haystack = haystack.toLowerCase(Locale.ROOT);
            if (haystack.indexOf(needle) >= 0) found.add(new AustinHelpPage(page));
        }
        return found;
    }
}
