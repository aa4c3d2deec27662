package austin.enum_.gen;

import austin.enum_.Enum;

/**
 * The kinds of feeds: items into a catalog, items into categories of a hierarchy, a hierarchy's
 * categories, or binary files (unzipped into the document store); a binary feed's documents are
 * fetched as files rather than shown as text.
 */
public class FeedTypeEnum extends Enum {

    public static final FeedTypeEnum BINARY_FEED_ENUM = new FeedTypeEnum(0, "BINARY_FEED", "Binary feed");
    public static final FeedTypeEnum ITEM_FEED_ENUM = new FeedTypeEnum(1, "ITEM_FEED", "Item feed");
    public static final FeedTypeEnum ITEM_TO_CATEGORY_MAP_FEED_ENUM = new FeedTypeEnum(2, "ITEM_TO_CATEGORY_MAP_FEED", "Item to category map feed");
    public static final FeedTypeEnum CATEGORY_TREE_FEED_ENUM = new FeedTypeEnum(3, "CATEGORY_TREE_FEED", "Category tree feed");

    /**
     * Ordered for offering, not by num: BINARY_FEED has num 0 yet comes last. getAll returns this
     * order.
     */
    private static final FeedTypeEnum[] ALL = {ITEM_FEED_ENUM, ITEM_TO_CATEGORY_MAP_FEED_ENUM, CATEGORY_TREE_FEED_ENUM, BINARY_FEED_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private FeedTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static FeedTypeEnum getEnumFromDbName(String db) {
        return (FeedTypeEnum) fromDbName(ALL, db);
    }

    /** Every kind, in the order they are offered. */
    public static FeedTypeEnum[] getAll() {
        // Returns a copy, so callers cannot reorder or overwrite the shared array that the lookup
        // reads.
        return ALL.clone();
    }
}
