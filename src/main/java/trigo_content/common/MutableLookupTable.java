package trigo_content.common;

import austin.context.AustinContext;
import austin.enum_.gen.CatalogAttributeEnum;

/** A lookup table (a catalog of key/value entries): the member the entry pages call. */
public class MutableLookupTable {

    /** Records that a lookup table's entries changed now (its LAST_MODIFIED attribute), for the caches of lookup values. */
    public static void updateLkpTimestamp(AustinContext ctx, int catalogId) throws Exception {
        Catalog c = Catalog.load(ctx, catalogId, Catalog.CURRENT);
        // A new millisecond stamp differs from the one cached tables hold, so LkpMgr reads the
        // table again on its next lookup.
        c.setAttributeValue(CatalogAttributeEnum.LAST_MODIFIED_ENUM.db, "" + System.currentTimeMillis());
        c.toDB(2);
    }
}
