/*
 * Lets the user choose the kind of a catalog-to-catalog export: renderSelect lists every export
 * type as an option carrying its db name, processRequest hands the posted name to setValue, which
 * maps it back to the enum.
 */
package austin.selectBeans;

import austin.austinBeans.CatalogCatalogExportTypeBean;
import austin.context.AustinContext;
import austin.enum_.gen.CatalogCatalogExportTypeEnum;
import austin.util.StringUtils;

/** The step choosing the kind of an export of a catalog into a catalog. */
public class SelectCatalogCatalogExportType extends SelectBean {

    private final CatalogCatalogExportTypeBean type;

    public SelectCatalogCatalogExportType(AustinContext ctx, CatalogCatalogExportTypeBean type) {
        super(ctx, type, "Export Type");
        this.type = type;
    }

    protected void setValue(String posted) {
        // A posted name matching no type gives null, and the earlier choice stays.
        CatalogCatalogExportTypeEnum t = CatalogCatalogExportTypeEnum.getEnumFromDbName(posted);
        if (t != null) type.setExportType(t);
    }

    protected String describe() {
        // Called by renderSelected only when the bean is set.
        return type.getExportType().toString(ctx);
    }

    public String renderSelect() {
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (CatalogCatalogExportTypeEnum t : CatalogCatalogExportTypeEnum.ALL) {
            // Each option's value is the db name that setValue reads back; the current type is
            // preselected by identity.
            b.append("<option value='").append(t.db).append("'").append(t == type.getExportType() ? " selected" : "").append(">")
                .append(StringUtils.escapeForHTML(t.toString(ctx))).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
