/*
 * Picks a catalog for the CatalogBean from those the user can reach. When a catalog is given, the
 * choice is narrowed to that catalog and the catalogs its catalog maps point to. Access comes from
 * QueryExec.getCatalogsAccessible: a collection securityObject is joined into a comma-separated
 * group list, and only administrators then see every catalog; any other securityObject asks for
 * all catalogs. renderSelect and isOffered apply the same two filters, so a posted id is stored
 * only if it would have been offered.
 */
package austin.selectBeans;

import austin.austinBeans.CatalogBean;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.gendb.GenCtgCgmCatalogCatalogMap;
import austin.gendb.GenCtgCgmCatalogCatalogMapTable;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.util.DelimitedStringTools;
import austin.util.StringUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import trigo_content.interfaces.ICatalog;

/**
 * A step choosing a catalog related to a catalog: the catalog itself and the catalogs its link
 * attributes lead to (every catalog when there is no catalog), among those the user may work on in
 * the object groups of the security object (all of them for an administrator).
 */
public class SelectRelatedCtg extends SelectBean {

    private final ICatalog catalog;
    private final CatalogBean catalogBean;
    private final Object securityObject;

    public SelectRelatedCtg(AustinContext ctx, ICatalog catalog, CatalogBean catalogBean, Object securityObject) {
        super(ctx, catalogBean, "Catalog");
        this.catalog = catalog;
        this.catalogBean = catalogBean;
        this.securityObject = securityObject;
    }

    protected void setValue(String posted) throws Exception {
        int id = StringUtils.checkInt(posted, -1);
        // Negative or unparsable ids, and ids that are not offered, leave the bean null.
        catalogBean.setBean(id < 0 || !isOffered("" + id) ? null : ctx.getCatalogMgr().getCatalogById(id));
    }

    private boolean isOffered(String id) throws Exception {
        // The catalog itself always passes this first check; any other id needs a map row from the
        // catalog to it.
        if (catalog != null && !id.equals("" + catalog.getId())) {
            boolean linked = false;
            // The catalog's version id is passed twice, exactly as in renderSelect, so both
            // compute the same related set.
            for (GenCtgCgmCatalogCatalogMap m : GenCtgCgmCatalogCatalogMapTable.getBySrcCtgId(ctx, ctx.getCompanyId(), catalog.getId(),
                    catalog.getVersionId(), catalog.getVersionId())) {
                if (id.equals("" + m.getDstCtgId())) linked = true;
            }
            if (!linked) return false;
        }
        // A securityObject that is not a collection gives an empty group list, which is replaced
        // by "-1" below.
        String groups = securityObject instanceof Collection ? DelimitedStringTools.arrayListToDelim((Collection) securityObject, ",") : "";
        boolean all = !(securityObject instanceof Collection) || ((ISecurityAccessHandler) ctx.getSecurityContext()).isAdmin();
        // An empty group list becomes "-1". Each row carries the catalog id in its second column
        // and the name in its third.
        for (String[] c : QueryExec.getCatalogsAccessible(ctx, ctx.getCompanyId(), groups.length() == 0 ? "-1" : groups, all)) {
            if (id.equals(c[1])) return true;
        }
        return false;
    }

    protected String describe() {
        return catalogBean.getBean().getName();
    }

    public String renderSelect() throws Exception {
        // null means no narrowing: with no catalog, every accessible catalog is listed.
        Set<String> related = null;
        if (catalog != null) {
            related = new HashSet<String>();
            related.add("" + catalog.getId());
            for (GenCtgCgmCatalogCatalogMap m : GenCtgCgmCatalogCatalogMapTable.getBySrcCtgId(ctx, ctx.getCompanyId(), catalog.getId(),
                    catalog.getVersionId(), catalog.getVersionId())) {
                related.add("" + m.getDstCtgId());
            }
        }
        String groups = securityObject instanceof Collection ? DelimitedStringTools.arrayListToDelim((Collection) securityObject, ",") : "";
        boolean all = !(securityObject instanceof Collection) || ((ISecurityAccessHandler) ctx.getSecurityContext()).isAdmin();
        // -1 when nothing is chosen.
        int chosen = isSelected() ? catalogBean.getBean().getId() : -1;
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (String[] c : QueryExec.getCatalogsAccessible(ctx, ctx.getCompanyId(), groups.length() == 0 ? "-1" : groups, all)) {
            if (related != null && !related.contains(c[1])) continue;
            b.append("<option value='").append(c[1]).append("'").append(c[1].equals("" + chosen) ? " selected" : "").append('>')
                .append(StringUtils.escapeForHTML(c[2])).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
