/*
 * Chooses the feed's semantics from ItmFeedSemanticsEnum and stores its db code in the feed bean.
 * The step counts as chosen only when the stored code maps to a known value. The drop-down lists
 * every value and marks the stored one.
 */
package austin.selectBeans;

import austin.austinBeans.DataFeedBean;
import austin.context.AustinContext;
import austin.enum_.gen.ItmFeedSemanticsEnum;
import austin.util.StringUtils;

/** The step choosing what a feed does with the existing items (ItmFeedSemanticsEnum). */
public class SelectFeedSemantics extends SelectBean {

    private final DataFeedBean feed;

    public SelectFeedSemantics(AustinContext ctx, DataFeedBean feed) {
        super(ctx, feed, "Import Semantics");
        this.feed = feed;
    }

    public boolean isSelected() {
        return ItmFeedSemanticsEnum.getEnumFromDbName(feed.getFeedSemantics()) != null;
    }

    protected void setValue(String posted) {
        feed.setFeedSemantics(posted);
    }

    protected String describe() {
        return ItmFeedSemanticsEnum.getEnumFromDbName(feed.getFeedSemantics()).toString(ctx);
    }

    public String renderSelected() {
        // describe looks the code up and calls toString on the result, so it is guarded by
        // isSelected and gives empty text when no known code is stored.
        return isSelected() ? StringUtils.escapeForHTML(describe()) : "";
    }

    public String renderSelect() {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (ItmFeedSemanticsEnum t : ItmFeedSemanticsEnum.getAll()) {
            b.append("<option value='").append(t.db).append("'").append(t.db.equals(feed.getFeedSemantics()) ? " selected" : "").append(">")
                .append(StringUtils.escapeForHTML(t.toString(ctx))).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
