/*
 * Three kinds of objects a master lock can cover (catalog, hierarchy, single item) are stored by
 * db name and read back through getEnumFromDbName over ALL.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The kinds of objects a master lock is taken on. */
public class LockObjectEnum extends Enum {

    public static final LockObjectEnum CATALOG_ENUM = new LockObjectEnum(0, "CATALOG", "Catalog");
    public static final LockObjectEnum CATEGORY_TREE_ENUM = new LockObjectEnum(1, "CATEGORY_TREE", "Hierarchy");
    public static final LockObjectEnum ITEM_ENUM = new LockObjectEnum(2, "ITEM", "Item");

    private static final LockObjectEnum[] ALL = {CATALOG_ENUM, CATEGORY_TREE_ENUM, ITEM_ENUM};

    /**
     * Built from ALL when the class loads, after ALL is set.
     */
    public static final String[] dbNames = dbNames(ALL);

    private LockObjectEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static LockObjectEnum getEnumFromDbName(String db) {
        return (LockObjectEnum) fromDbName(ALL, db);
    }
}
