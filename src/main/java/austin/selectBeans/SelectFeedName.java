/*
 * Names a new data feed: the posted name is stored trimmed in the feed bean, and the text input
 * shows the stored name escaped for HTML.
 */
package austin.selectBeans;

import austin.austinBeans.DataFeedBean;
import austin.context.AustinContext;
import austin.util.StringUtils;

/** The step naming a new feed. */
public class SelectFeedName extends SelectBean {

    private final DataFeedBean feed;

    public SelectFeedName(AustinContext ctx, DataFeedBean feed) {
        super(ctx, feed, "Import Name");
        this.feed = feed;
    }

    protected void setValue(String posted) {
        // trim() needs a non-null posted value.
        feed.setFeedName(posted.trim());
    }

    protected String describe() {
        return feed.getFeedName();
    }

    public String renderSelect() {
        return "<input class='form' type=text size=40 name='" + getParamName() + "' value='" + StringUtils.escapeForHTML(feed.getFeedName()) + "'>";
    }
}
