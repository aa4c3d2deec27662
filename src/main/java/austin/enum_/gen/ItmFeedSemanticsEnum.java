package austin.enum_.gen;

import austin.enum_.Enum;

/** What an item feed does with the items of the catalog: add or replace them by their primary key, or update only the values the file gives. */
public class ItmFeedSemanticsEnum extends Enum {

    public static final ItmFeedSemanticsEnum FEED_REPLACE_ENUM = new ItmFeedSemanticsEnum(0, "FEED_REPLACE", "Add or replace items");
    public static final ItmFeedSemanticsEnum FEED_UPDATE_ENUM = new ItmFeedSemanticsEnum(1, "FEED_UPDATE", "Update items");

    /**
     * getAll returns the constants in this order, and getEnumFromDbName searches only these.
     */
    private static final ItmFeedSemanticsEnum[] ALL = {FEED_REPLACE_ENUM, FEED_UPDATE_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private ItmFeedSemanticsEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static ItmFeedSemanticsEnum getEnumFromDbName(String db) {
        return (ItmFeedSemanticsEnum) fromDbName(ALL, db);
    }

    /** Every constant, in order. */
    public static ItmFeedSemanticsEnum[] getAll() {
        // Returns a copy, so reordering or replacing its elements leaves the lookup and later
        // getAll calls unaffected.
        return ALL.clone();
    }
}
