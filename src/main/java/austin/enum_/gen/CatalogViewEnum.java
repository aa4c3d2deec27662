/*
 * Six kinds of catalog and hierarchy views. A constant can be found by its database value or by
 * its number, and callers can take a copy of all six.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The kinds of views of a catalog or a hierarchy: the tabs an entry is edited, bulk edited or searched in. */
public class CatalogViewEnum extends Enum {

    public static final CatalogViewEnum ITEM_EDIT_ENUM = new CatalogViewEnum(0, "ITEM_EDIT", "Item edit");
    public static final CatalogViewEnum CATEGORY_EDIT_ENUM = new CatalogViewEnum(1, "CATEGORY_EDIT", "Category edit");
    public static final CatalogViewEnum BULK_EDIT_ENUM = new CatalogViewEnum(2, "BULK_EDIT", "Bulk edit");
    public static final CatalogViewEnum CATEGORY_BULK_EDIT_ENUM = new CatalogViewEnum(3, "CATEGORY_BULK_EDIT", "Category bulk edit");
    public static final CatalogViewEnum ITEM_RICH_SEARCH_ENUM = new CatalogViewEnum(4, "ITEM_RICH_SEARCH", "Item rich search");
    public static final CatalogViewEnum CATEGORY_RICH_SEARCH_ENUM = new CatalogViewEnum(5, "CATEGORY_RICH_SEARCH", "Category rich search");

    /**
     * Each num equals its position here, 0 for ITEM_EDIT to 5 for CATEGORY_RICH_SEARCH.
     */
    private static final CatalogViewEnum[] ALL = {ITEM_EDIT_ENUM, CATEGORY_EDIT_ENUM, BULK_EDIT_ENUM, CATEGORY_BULK_EDIT_ENUM, ITEM_RICH_SEARCH_ENUM, CATEGORY_RICH_SEARCH_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private CatalogViewEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static CatalogViewEnum getEnumFromDbName(String db) {
        return (CatalogViewEnum) fromDbName(ALL, db);
    }

    /**
     * This is a linear search on num rather than an index into ALL, so an out-of-range number such
     * as 6 or -1 returns null instead of throwing.
     */
    public static CatalogViewEnum getEnumFromIntValue(int num) {
        for (CatalogViewEnum e : ALL) if (e.num == num) return e;
        return null;
    }

    /**
     * Each call returns a fresh copy, so changing it leaves ALL as it is.
     */
    public static CatalogViewEnum[] getEnums() {
        return ALL.clone();
    }
}
