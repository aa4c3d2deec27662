package austin.selectBeans;

import austin.austinBeans.CatalogBean;
import austin.context.AustinContext;
import austin.enum_.gen.CtgVersionEnum;
import austin.gendb.GenCtgVerVersion;
import austin.util.StringUtils;

import java.util.List;

import trigo_content.interfaces.ICatalog;

/**
 * A step choosing a frozen version of the catalog a bean holds: the bean then holds the catalog as
 * it was at that version. With current true, the catalog as it is now may be chosen too.
 */
public class SelectCtgVersion extends SelectBean {

    private final CatalogBean catalogBean;
    private final boolean current;

    public SelectCtgVersion(AustinContext ctx, CatalogBean catalogBean, boolean current) {
        super(ctx, catalogBean, "Version");
        this.catalogBean = catalogBean;
        this.current = current;
    }

    public String getSelectBeanString() {
        return "select_ctg_version";
    }

    protected String getParamName() {
        return "sb_ctg_version";
    }

    public boolean isSelected() {
        return catalogBean.isSet() && (current || !catalogBean.getBean().isLatest());
    }

    protected void setValue(String posted) throws Exception {
        int version = StringUtils.checkInt(posted, -1);
        if (version >= 0) catalogBean.setBean(ctx.getCatalogMgr().getCatalogByIdVersion(catalogBean.getBean().getId(), version));
    }

    protected String describe() throws Exception {
        ICatalog c = catalogBean.getBean();
        return ctx.getCatalogMgr().getVersionDisplayName(c, c.getVersionId());
    }

    public String renderSelect() throws Exception {
        ICatalog c = catalogBean.getBean();
        List versions = ctx.getCatalogMgr().getVersionSummaryForObject(c);
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        if (current) b.append("<option value='999999999'>Current version</option>");
        for (int i = 1; i < versions.size(); i++) {
            GenCtgVerVersion v = (GenCtgVerVersion) versions.get(i);
            b.append("<option value='").append(v.getId()).append("'").append(v.getId() == c.getVersionId() ? " selected" : "").append('>')
                .append(StringUtils.escapeForHTML(StringUtils.checkString(v.getName()))).append(" (")
                .append(CtgVersionEnum.getEnumFromDbName(v.getType()).toString(ctx)).append(", ")
                .append(ctx.getDateContext().formatJava4DBDateTime(ctx.getDateContext().addDateForDisplay(v.getDate()))).append(")</option>");
        }
        return versions.size() < 2 && !current ? "The catalog has no earlier version." : b.append("</select>").toString();
    }
}
