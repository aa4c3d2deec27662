package trigo_content.common;

import austin.context.AustinContext;
import austin.error.AustinException;

/**
 * The session's access to the content objects (ctx.getCatalogMgr()). These are the members the
 * role pages call, naming the catalog or hierarchy a role's locales are kept for; catalogs and
 * hierarchies are not kept yet, so no id names one. The catalog and hierarchy areas add theirs.
 */
public class CatalogMgr {

    private final AustinContext ctx;

    public CatalogMgr(AustinContext ctx) {
        this.ctx = ctx;
    }

    /** The name of a catalog; an AustinException if there is no such catalog. */
    public String getCatalogNameById(int catalogId) throws Exception {
        throw new AustinException("There is no catalog " + catalogId + ".");
    }

    /** The name of a hierarchy; an AustinException if there is no such hierarchy. */
    public String getCategoryTreeNameById(int categoryTreeId) throws Exception {
        throw new AustinException("There is no hierarchy " + categoryTreeId + ".");
    }
}
