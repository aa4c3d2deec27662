package austin.enum_.gen;

import austin.enum_.Enum;

/** The kinds of feeds; a binary feed's documents are fetched as files rather than shown as text. */
public class FeedTypeEnum extends Enum {

    public static final FeedTypeEnum BINARY_FEED_ENUM = new FeedTypeEnum(0, "BINARY_FEED", "Binary feed");

    private static final FeedTypeEnum[] ALL = {BINARY_FEED_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private FeedTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static FeedTypeEnum getEnumFromDbName(String db) {
        return (FeedTypeEnum) fromDbName(ALL, db);
    }
}
