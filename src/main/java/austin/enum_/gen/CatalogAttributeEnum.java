/*
 * Ten system attributes of a catalog, named by database value. The class looks a constant up by
 * that value and can also tell whether a given name is one of the ten.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The system attributes of a catalog: its hierarchies (the primary first), ordering, linked catalogs, inheritance and the kind of a lookup table. */
public class CatalogAttributeEnum extends Enum {

    public static final CatalogAttributeEnum CATEGORY_TREE_IDS_ENUM = new CatalogAttributeEnum(0, "CATEGORY_TREE_IDS", "Hierarchies");
    public static final CatalogAttributeEnum ORDERED_ENUM = new CatalogAttributeEnum(1, "ORDERED", "Ordered");
    public static final CatalogAttributeEnum CHILD_CATALOG_IDS_ENUM = new CatalogAttributeEnum(2, "CHILD_CATALOG_IDS", "Child catalogs");
    public static final CatalogAttributeEnum MASTER_CATALOG_ID_ENUM = new CatalogAttributeEnum(3, "MASTER_CATALOG_ID", "Master catalog");
    public static final CatalogAttributeEnum INHERITANCE_KEY_NODE_ID_ENUM = new CatalogAttributeEnum(4, "INHERITANCE_KEY_NODE_ID", "Inheritance key");
    public static final CatalogAttributeEnum LOOKUP_TABLE_TYPE_ENUM = new CatalogAttributeEnum(5, "LOOKUP_TABLE_TYPE", "Lookup table type");
    public static final CatalogAttributeEnum LOOKUP_SINGLE_STRING_ENUM = new CatalogAttributeEnum(6, "LOOKUP_SINGLE_STRING", "Single string key");
    public static final CatalogAttributeEnum LOOKUP_STRING_RANGE_ENUM = new CatalogAttributeEnum(7, "LOOKUP_STRING_RANGE", "String range key");
    public static final CatalogAttributeEnum LOOKUP_NUMBER_RANGE_ENUM = new CatalogAttributeEnum(8, "LOOKUP_NUMBER_RANGE", "Number range key");
    public static final CatalogAttributeEnum LAST_MODIFIED_ENUM = new CatalogAttributeEnum(9, "LAST_MODIFIED", "Last modified");

    /**
     * Each num equals its position here, 0 to 9, and dbNames lists the ten values in this order,
     * from CATEGORY_TREE_IDS to LAST_MODIFIED.
     */
    private static final CatalogAttributeEnum[] ALL = {CATEGORY_TREE_IDS_ENUM, ORDERED_ENUM, CHILD_CATALOG_IDS_ENUM, MASTER_CATALOG_ID_ENUM, INHERITANCE_KEY_NODE_ID_ENUM, LOOKUP_TABLE_TYPE_ENUM, LOOKUP_SINGLE_STRING_ENUM, LOOKUP_STRING_RANGE_ENUM, LOOKUP_NUMBER_RANGE_ENUM, LAST_MODIFIED_ENUM};

    /**
     * This field is built from ALL, so it must stay below ALL; static fields initialise from top
     * to bottom, and a still-null ALL would make dbNames throw.
     */
    public static final String[] dbNames = dbNames(ALL);

    private CatalogAttributeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    /**
     * Searches all ten constants in order and returns null when nothing matches.
     */
    public static CatalogAttributeEnum getEnumFromDbName(String db) {
        return (CatalogAttributeEnum) fromDbName(ALL, db);
    }

    /**
     * True exactly when getEnumFromDbName would return a constant: "ORDERED" is one, while
     * "ordered" or null is not, because the comparison is a case-sensitive equals.
     */
    public static boolean isCatalogAttribute(String db) {
        return fromDbName(ALL, db) != null;
    }
}
