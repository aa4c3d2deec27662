package austin.enum_.gen;

import austin.enum_.Enum;

/**
 * The kinds of exports of a catalog: the items of the chosen version, the differences between the
 * chosen version and an older one, or the differences since the last run of the export (the first
 * run: since the older version chosen).
 */
public class SyndicationTypeEnum extends Enum {

    public static final SyndicationTypeEnum ITEM_ALL_ENUM = new SyndicationTypeEnum(0, "ITEM_ALL", "Items of that version");
    public static final SyndicationTypeEnum ITEM_DIFF_VERSIONS_ENUM = new SyndicationTypeEnum(1, "ITEM_DIFF_VERSIONS",
        "Difference with an older version");
    /**
     * There is no last export before the first run, so that run compares with the older version
     * chosen.
     */
    public static final SyndicationTypeEnum ITEM_DIFF_LASTSYN_ENUM = new SyndicationTypeEnum(2, "ITEM_DIFF_LASTSYN",
        "Difference with the last export");

    /**
     * getEnumFromDbName searches this array. It stays below the constants because static fields
     * initialize in textual order.
     */
    public static final SyndicationTypeEnum[] ALL = {ITEM_ALL_ENUM, ITEM_DIFF_VERSIONS_ENUM, ITEM_DIFF_LASTSYN_ENUM};

    private SyndicationTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static SyndicationTypeEnum getEnumFromDbName(String db) {
        return (SyndicationTypeEnum) fromDbName(ALL, db);
    }
}
