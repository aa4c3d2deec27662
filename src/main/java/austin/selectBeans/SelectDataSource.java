/*
 * Offers the company's data sources from GenCtgDsoDataSourceTable as an HTML select and loads the
 * posted one into a DataSourceBean by id.
 */
package austin.selectBeans;

import austin.austinBeans.DataSourceBean;
import austin.context.AustinContext;
import austin.gendb.GenCtgDsoDataSource;
import austin.gendb.GenCtgDsoDataSourceTable;
import austin.util.StringUtils;

/** The step choosing one of the company's data sources. */
public class SelectDataSource extends SelectBean {

    private final DataSourceBean source;

    public SelectDataSource(AustinContext ctx, DataSourceBean source) {
        super(ctx, source, "Data Source");
        this.source = source;
    }

    protected void setValue(String posted) throws Exception {
        int id = StringUtils.checkInt(posted, -1);
        // Only a positive id loads a source; zero or a negative value leaves the bean as it was.
        if (id > 0) source.getById(id);
    }

    protected String describe() {
        return source.getName();
    }

    public String renderSelect() throws Exception {
        GenCtgDsoDataSource[] sources = GenCtgDsoDataSourceTable.getDataSourcesList(ctx, ctx.getCompanyId());
        // When the company has no stored source, a message replaces the select.
        if (sources.length == 0) return "There is no data source: make one in the data source console first.";
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (GenCtgDsoDataSource s : sources) {
            // The option whose id equals the bean's sourceId is marked selected.
            b.append("<option value='").append(s.getId()).append("'").append(s.getId() == source.sourceId ? " selected" : "").append(">")
                .append(StringUtils.escapeForHTML(s.getName())).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
