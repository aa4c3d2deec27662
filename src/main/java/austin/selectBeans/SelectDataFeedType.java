/*
 * Offers every FeedTypeEnum as an HTML select and stores the posted database name on the feed
 * bean; the step counts as chosen only when that name maps to a known enum.
 */
package austin.selectBeans;

import austin.austinBeans.DataFeedBean;
import austin.context.AustinContext;
import austin.enum_.gen.FeedTypeEnum;
import austin.util.StringUtils;

/** The step choosing the kind of a feed (FeedTypeEnum). */
public class SelectDataFeedType extends SelectBean {

    private final DataFeedBean feed;

    public SelectDataFeedType(AustinContext ctx, DataFeedBean feed) {
        super(ctx, feed, "Import Type");
        this.feed = feed;
    }

    public boolean isSelected() {
        return FeedTypeEnum.getEnumFromDbName(feed.getFeedType()) != null;
    }

    protected void setValue(String posted) {
        // Stored exactly as posted, so an unknown name makes isSelected false.
        feed.setFeedType(posted);
    }

    protected String describe() {
        // Dereferences the enum found, so it relies on isSelected being true.
        return FeedTypeEnum.getEnumFromDbName(feed.getFeedType()).toString(ctx);
    }

    public String renderSelected() {
        // Guarded by isSelected, so an unset or unknown type renders as empty.
        return isSelected() ? StringUtils.escapeForHTML(describe()) : "";
    }

    public String renderSelect() {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (FeedTypeEnum t : FeedTypeEnum.getAll()) {
            b.append("<option value='").append(t.db).append("'").append(t.db.equals(feed.getFeedType()) ? " selected" : "").append(">")
                .append(StringUtils.escapeForHTML(t.toString(ctx))).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
