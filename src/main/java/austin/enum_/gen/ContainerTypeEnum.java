package austin.enum_.gen;

import austin.enum_.Enum;

/** The kinds of containers of entries: catalogs (of items) and hierarchies (of categories). */
public class ContainerTypeEnum extends Enum {

    public static final ContainerTypeEnum CATALOG_ENUM = new ContainerTypeEnum(0, "CATALOG", "Catalog");
    public static final ContainerTypeEnum CATEGORY_TREE_ENUM = new ContainerTypeEnum(1, "CATEGORY_TREE", "Hierarchy");

    /**
     * This order sets dbNames and both getStrValues.
     */
    private static final ContainerTypeEnum[] ALL = {CATALOG_ENUM, CATEGORY_TREE_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private ContainerTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static ContainerTypeEnum getEnumFromDbName(String db) {
        // Unknown names give null.
        return (ContainerTypeEnum) fromDbName(ALL, db);
    }

    public static String[] getDbNames() {
        // A copy, so callers cannot change dbNames through it.
        return dbNames.clone();
    }

    /** The texts of the kinds, in the order of getDbNames. */
    public static String[] getStrValues() {
        String[] s = new String[ALL.length];
        // Index i matches getDbNames: index 1 gives "CATEGORY_TREE" and "Hierarchy".
        for (int i = 0; i < ALL.length; i++) s[i] = ALL[i].str;
        return s;
    }

    /** The texts of the kinds in the user's language, in the order of getDbNames. */
    public static String[] getStrValues(austin.context.AustinContext ctx) {
        String[] s = new String[ALL.length];
        // Same index order as the other overload.
        for (int i = 0; i < ALL.length; i++) s[i] = ALL[i].toString(ctx);
        return s;
    }
}
