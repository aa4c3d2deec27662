/*
 * Lets a step pick a search type by its index in SearchBean.TYPES. renderSelect offers one option
 * per entry, valued by its index, and setValue stores a posted index on the shared SearchBean,
 * from which describe reads back the chosen name.
 */
package austin.selectBeans;

import austin.austinBeans.SearchBean;
import austin.context.AustinContext;
import austin.util.StringUtils;

/** A step choosing the kind of search: by attribute values or aggregate. */
public class SelectSearch extends SelectBean {

    private final SearchBean searchBean;

    public SelectSearch(AustinContext ctx, SearchBean searchBean) {
        super(ctx, searchBean, "Search Type");
        this.searchBean = searchBean;
    }

    protected void setValue(String posted) {
        int t = StringUtils.checkInt(posted, -1);
        // A non-number becomes -1, which is refused like any index past the table's end, so the
        // bean keeps its type; with three types, for example, only 0, 1 or 2 is stored.
        if (t >= 0 && t < SearchBean.TYPES.length) searchBean.setBean(t);
    }

    protected String describe() {
        return searchBean.getName();
    }

    public String renderSelect() {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (int i = 0; i < SearchBean.TYPES.length; i++) {
            b.append("<option value=").append(i).append(i == searchBean.getSearchType() ? " selected" : "").append('>')
                .append(SearchBean.TYPES[i]).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
