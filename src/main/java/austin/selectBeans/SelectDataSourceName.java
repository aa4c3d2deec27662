/*
 * Holds the name of a data source in the source bean's name column. A posted name is stored
 * trimmed, and the step counts as chosen once that column is non-empty. Both the summary and the
 * text input show the stored name escaped for HTML.
 */
package austin.selectBeans;

import austin.austinBeans.DataSourceBean;
import austin.context.AustinContext;
import austin.enum_.gen.DataSourceEnum;
import austin.util.StringUtils;

/** The step naming a data source. */
public class SelectDataSourceName extends SelectBean {

    private final DataSourceBean source;

    public SelectDataSourceName(AustinContext ctx, DataSourceBean source) {
        super(ctx, source, "Data Source Name");
        this.source = source;
    }

    public boolean isSelected() {
        return !StringUtils.isEmpty(source.get(DataSourceEnum.SOURCE_NAME_ENUM.db));
    }

    protected void setValue(String posted) {
        source.set(DataSourceEnum.SOURCE_NAME_ENUM.db, posted.trim());
    }

    protected String describe() {
        return source.get(DataSourceEnum.SOURCE_NAME_ENUM.db);
    }

    public String renderSelected() {
        // checkString swaps a missing name for empty text before escaping, so a fresh source
        // renders as a blank field.
        return StringUtils.escapeForHTML(StringUtils.checkString(describe(), ""));
    }

    public String renderSelect() {
        return "<input class='form' type=text size=40 name='" + getParamName() + "' value='"
            + StringUtils.escapeForHTML(StringUtils.checkString(describe(), "")) + "'>";
    }
}
