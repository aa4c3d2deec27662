/*
 * Lets the user pick the kind of a data source from DataSourceTypeEnum and stores its db code in
 * the source bean's type column. The step counts as chosen only when the stored code maps back to
 * a known enum value. The summary shows that value's localized text, and the drop-down lists the
 * kinds and marks the stored one as selected.
 */
package austin.selectBeans;

import austin.austinBeans.DataSourceBean;
import austin.context.AustinContext;
import austin.enum_.gen.DataSourceEnum;
import austin.enum_.gen.DataSourceTypeEnum;
import austin.util.StringUtils;

/** The step choosing the kind of a data source (a staging area makes its own). */
public class SelectDataSourceType extends SelectBean {

    private final DataSourceBean source;

    public SelectDataSourceType(AustinContext ctx, DataSourceBean source) {
        super(ctx, source, "Data Source Type");
        this.source = source;
    }

    public boolean isSelected() {
        return DataSourceTypeEnum.getEnumFromDbName(source.get(DataSourceEnum.SOURCE_TYPE_ENUM.db)) != null;
    }

    protected void setValue(String posted) {
        source.set(DataSourceEnum.SOURCE_TYPE_ENUM.db, posted);
    }

    protected String describe() {
        return DataSourceTypeEnum.getEnumFromDbName(source.get(DataSourceEnum.SOURCE_TYPE_ENUM.db)).toString(ctx);
    }

    public String renderSelected() {
        return isSelected() ? StringUtils.escapeForHTML(describe()) : "";
    }

    public String renderSelect() {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (DataSourceTypeEnum t : DataSourceTypeEnum.getAll()) {
            // Staging-area sources are skipped here, so the list never offers that kind.
            if (t == DataSourceTypeEnum.STAGING_AREA_ENUM) continue;
            b.append("<option value='").append(t.db).append("'").append(t.db.equals(source.get(DataSourceEnum.SOURCE_TYPE_ENUM.db)) ? " selected" : "")
                .append(">").append(StringUtils.escapeForHTML(t.toString(ctx))).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
