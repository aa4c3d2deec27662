/*
 * Serves a fixed help page on category trees, passing a title and an HTML body to HelpTools.write
 * without reading the request, so every visit shows the same text.
 */
package help.content;

import austin.help.HelpTools;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jasper.runtime.HttpJspBase;

/** /help/content/build_cat_tree_content.jsp, linked from the categorize help: what category trees are and how items are put in them. */
public final class build_cat_tree_content extends HttpJspBase {

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The tree-making link climbs with ../ into the aggregation help directory, while the
        // categorize link stays in this content directory beside this page.
        HelpTools.write(response, "Category Trees", "<p class='subtitle'>Category Trees</p><p class='body'>A category"
            + " tree, or taxonomy, is a categorization scheme applied to a catalog as a way to organize the items stored within it and"
            + " the way they can be accessed and viewed. How a tree is made is told in the <a href='../aggregation/"
            + "category_tree_aggregation_help.jsp'>Category Tree Help</a>. Items are put in its categories with the Move Item function"
            + " of Content Management or with an item to category map feed; see <a href='categorize_content_help.jsp'>Categorize"
            + " Help</a>.</p>");
    }
}
