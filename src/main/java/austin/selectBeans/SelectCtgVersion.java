package austin.selectBeans;

import austin.austinBeans.CatalogBean;
import austin.austinBeans.CatalogVersionBean;
import austin.context.AustinContext;
import austin.enum_.gen.CtgVersionEnum;
import austin.gendb.GenCtgVerVersion;
import austin.util.StringUtils;

import java.util.List;

import trigo_content.common.Catalog;
import trigo_content.interfaces.ICatalog;

/**
 * A step choosing a frozen version of the catalog a bean holds: the bean then holds the catalog as
 * it was at that version. With current true, the catalog as it is now may be chosen too.
 *
 * Given a version bean, the step keeps the version chosen there instead (the catalog as it is now
 * among the choices); given an older one chosen already (base), it offers the versions before that
 * one. A version chosen for another catalog is forgotten.
 */
public class SelectCtgVersion extends SelectBean {

    private final CatalogBean catalogBean;
    private final boolean current;
    private final CatalogVersionBean version;
    private final CatalogVersionBean base;

    public SelectCtgVersion(AustinContext ctx, CatalogBean catalogBean, boolean current) {
        super(ctx, catalogBean, "Version");
        this.catalogBean = catalogBean;
        this.current = current;
        this.version = null;
        this.base = null;
    }

    public SelectCtgVersion(AustinContext ctx, CatalogBean catalogBean, CatalogVersionBean version) {
        this(ctx, catalogBean, version, null);
    }

    public SelectCtgVersion(AustinContext ctx, CatalogBean catalogBean, CatalogVersionBean version, CatalogVersionBean base) {
        // With a base the title is "Older Version".
        super(ctx, version, base == null ? "Version" : "Older Version");
        this.catalogBean = catalogBean;
        // With a base, the catalog as it is now is never offered.
        this.current = base == null;
        this.version = version;
        this.base = base;
        // A version kept for another catalog, or any version when no catalog is chosen, is
        // cleared.
        if (version.isSet() && (!catalogBean.isSet() || catalogBean.getBean().getId() != version.getCatalogId())) version.clear();
    }

    public String getSelectBeanString() {
        return base == null ? "select_ctg_version" : "select_ctg_version_older";
    }

    protected String getParamName() {
        return base == null ? "sb_ctg_version" : "sb_ctg_version_older";
    }

    public boolean isSelected() {
        if (version != null) return version.isSet();
        // Without a version bean, the step counts as chosen once a catalog is set: always when
        // current is allowed, otherwise only when the catalog held is not the latest.
        return catalogBean.isSet() && (current || !catalogBean.getBean().isLatest());
    }

    protected void setValue(String posted) throws Exception {
        int v = StringUtils.checkInt(posted, -1);
        if (version != null) {
            // Catalog.CURRENT is accepted only when current is allowed; any other value must be
            // one of the frozen versions offered.
            if (v == Catalog.CURRENT ? current : isOffered(v)) {
                version.setVersion(catalogBean.getBean().getId(), v, ctx.getCatalogMgr().getVersionDisplayName(catalogBean.getBean(), v));
            }
            return;
        }
        // A negative or non-numeric post is ignored. Otherwise the bean is replaced by the catalog
        // at that version, which needs a catalog already set.
        if (v >= 0) catalogBean.setBean(ctx.getCatalogMgr().getCatalogByIdVersion(catalogBean.getBean().getId(), v));
    }

    /** Whether a frozen version of the catalog is offered: with a base chosen, one older than it. */
    private boolean isOffered(int v) throws Exception {
        for (GenCtgVerVersion ver : frozen()) if (ver.getId() == v) return true;
        return false;
    }

    /** The frozen versions of the catalog offered, the latest first. */
    private List<GenCtgVerVersion> frozen() throws Exception {
        List all = ctx.getCatalogMgr().getVersionSummaryForObject(catalogBean.getBean());
        List<GenCtgVerVersion> offered = new java.util.ArrayList<GenCtgVerVersion>();
        // With a base chosen, only ids below the base's are offered, e.g. base 7 offers 6 and
        // lower. Otherwise the bound is Catalog.CURRENT.
        int below = base == null || !base.isSet() ? Catalog.CURRENT : base.getId();
        // This starts at 1, so the first entry of the summary is never offered.
        for (int i = 1; i < all.size(); i++) {
            GenCtgVerVersion v = (GenCtgVerVersion) all.get(i);
            if (v.getId() < below) offered.add(v);
        }
        return offered;
    }

    protected String describe() throws Exception {
        if (version != null) return version.getName();
        ICatalog c = catalogBean.getBean();
        return ctx.getCatalogMgr().getVersionDisplayName(c, c.getVersionId());
    }

    public String renderSelect() throws Exception {
        ICatalog c = catalogBean.getBean();
        // frozen() has already dropped the first entry, so its loop starts at 0; the full summary
        // starts at 1.
        List versions = version != null ? frozen() : ctx.getCatalogMgr().getVersionSummaryForObject(c);
        int chosen = version != null ? version.getId() : c.getVersionId();
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        // The current option goes first and is never marked selected.
        if (current) b.append("<option value='999999999'>Current version</option>");
        for (int i = version != null ? 0 : 1; i < versions.size(); i++) {
            GenCtgVerVersion v = (GenCtgVerVersion) versions.get(i);
            b.append("<option value='").append(v.getId()).append("'").append(v.getId() == chosen ? " selected" : "").append('>')
                .append(StringUtils.escapeForHTML(StringUtils.checkString(v.getName()))).append(" (")
                .append(CtgVersionEnum.getEnumFromDbName(v.getType()).toString(ctx)).append(", ")
                .append(ctx.getDateContext().formatJava4DBDateTime(ctx.getDateContext().addDateForDisplay(v.getDate()))).append(")</option>");
        }
        // The message replaces the list when nothing is offered and current is not allowed. That
        // is fewer than one frozen version with a version bean, or fewer than two summary entries
        // without one, e.g. a one-entry summary.
        return versions.size() < (version != null ? 1 : 2) && !current ? "The catalog has no earlier version." : b.append("</select>").toString();
    }
}
