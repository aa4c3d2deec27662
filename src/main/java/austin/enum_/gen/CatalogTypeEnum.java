/*
 * One kind of item container, the catalog, with its database value and a lookup from that value.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The kinds of containers of items (tctg_ctg_catalog.ctg_type). */
public class CatalogTypeEnum extends Enum {

    public static final CatalogTypeEnum CATALOG_ENUM = new CatalogTypeEnum(0, "CATALOG", "Catalog");

    private static final CatalogTypeEnum[] ALL = {CATALOG_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private CatalogTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    /**
     * Only "CATALOG" matches; anything else, null included, returns null.
     */
    public static CatalogTypeEnum getEnumFromDbName(String db) {
        return (CatalogTypeEnum) fromDbName(ALL, db);
    }
}
