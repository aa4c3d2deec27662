/*
 * Two kinds of hierarchies, category trees and organizations, each stored by database value and
 * found from it.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The kinds of hierarchies: category trees and organizations. */
public class CategoryTreeTypeEnum extends Enum {

    public static final CategoryTreeTypeEnum CATEGORY_TREE_ENUM = new CategoryTreeTypeEnum(0, "CATEGORY_TREE", "Category tree");
    public static final CategoryTreeTypeEnum ORGANIZATION_TREE_ENUM = new CategoryTreeTypeEnum(1, "ORGANIZATION_TREE", "Organization");

    /**
     * ALL and dbNames list category trees first, with num 0, then organizations, with num 1.
     */
    private static final CategoryTreeTypeEnum[] ALL = {CATEGORY_TREE_ENUM, ORGANIZATION_TREE_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private CategoryTreeTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    /**
     * Only exactly "CATEGORY_TREE" or "ORGANIZATION_TREE" match; other values and null return
     * null.
     */
    public static CategoryTreeTypeEnum getEnumFromDbName(String db) {
        return (CategoryTreeTypeEnum) fromDbName(ALL, db);
    }
}
