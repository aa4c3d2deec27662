package austin.enum_.gen;

import austin.enum_.Enum;

/** The kinds of entries: the items of a catalog, the categories of a hierarchy. */
public class EntryTypeEnum extends Enum {

    public static final EntryTypeEnum ITEM_ENUM = new EntryTypeEnum(0, "ITEM", "Item");
    public static final EntryTypeEnum CATEGORY_ENUM = new EntryTypeEnum(1, "CATEGORY", "Category");

    /**
     * A new kind of entry must be added here, or getEnumFromDbName and dbNames will not know it.
     */
    private static final EntryTypeEnum[] ALL = {ITEM_ENUM, CATEGORY_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private EntryTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static EntryTypeEnum getEnumFromDbName(String db) {
        return (EntryTypeEnum) fromDbName(ALL, db);
    }
}
