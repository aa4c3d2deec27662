/*
 * Serves a fixed help page on the aggregation console by passing the response, a title and an HTML
 * body to HelpTools.write. The request is never read, so the page takes no parameters and always
 * shows the same text.
 */
package help.aggregation;

import austin.help.HelpTools;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jasper.runtime.HttpJspBase;

/** /help/aggregation/create_feed_aggregation_help.jsp, linked from the categorize help as the aggregation console: where feeds are set up and fetched. */
public final class create_feed_aggregation_help extends HttpJspBase {

    /**
     * The three links are relative, so they resolve to help pages in this same aggregation help
     * directory; the subtitle repeats the page title.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException {
        HelpTools.write(response, "Aggregation Console", "<p class='subtitle'>Aggregation Console</p><p class='body'>"
            + "Feeds are set up and fetched from the aggregation console. An item to category map feed is one of them: its upload can"
            + " simply be a list of product IDs (e.g. SKUs, item numbers) with the assignment of each within the category tree. See"
            + " <a href='feed_aggregation_help.jsp'>Feeds Help</a>, <a href='feed_type_aggregation_help.jsp'>Feed Type Help</a> and"
            + " <a href='fetch_aggregation_help.jsp'>Feed Fetch Help</a>.</p>");
    }
}
