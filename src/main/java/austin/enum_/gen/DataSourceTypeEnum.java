/*
 * Four constants name where a feed's file comes from; ALL lists them in number order, dbNames is
 * derived from it, and getEnumFromDbName and getAll both read that one array.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The kinds of data sources: where a feed takes its file from. */
public class DataSourceTypeEnum extends Enum {

    public static final DataSourceTypeEnum PUSH_WWW_ENUM = new DataSourceTypeEnum(0, "PUSH_WWW", "Upload via web browser");
    public static final DataSourceTypeEnum PULL_FTP_ENUM = new DataSourceTypeEnum(1, "PULL_FTP", "Retrieve via FTP");
    public static final DataSourceTypeEnum DOC_STORE_ENUM = new DataSourceTypeEnum(2, "DOC_STORE", "Take from document store");
    public static final DataSourceTypeEnum STAGING_AREA_ENUM = new DataSourceTypeEnum(3, "STAGING_AREA", "Staging area");

    /**
     * This must stay above dbNames, because static fields initialize in textual order and
     * dbNames(ALL) would otherwise see null.
     */
    private static final DataSourceTypeEnum[] ALL = {PUSH_WWW_ENUM, PULL_FTP_ENUM, DOC_STORE_ENUM, STAGING_AREA_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private DataSourceTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static DataSourceTypeEnum getEnumFromDbName(String db) {
        return (DataSourceTypeEnum) fromDbName(ALL, db);
    }

    /** Every constant, in order. */
    public static DataSourceTypeEnum[] getAll() {
        // Returns a clone, so callers cannot reorder or overwrite the shared array.
        return ALL.clone();
    }
}
