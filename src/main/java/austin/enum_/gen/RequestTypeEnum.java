/*
 * Names the two request kinds, syndication (0) and aggregation (1), and resolves a stored name to
 * one of them by searching ALL in getEnumFromDbName.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** What an approval request is for. */
public class RequestTypeEnum extends Enum {

    public static final RequestTypeEnum SYNDICATION_ENUM = new RequestTypeEnum(0, "SYNDICATION", "Syndication");
    public static final RequestTypeEnum AGGREGATION_ENUM = new RequestTypeEnum(1, "AGGREGATION", "Aggregation");

    private static final RequestTypeEnum[] ALL = {SYNDICATION_ENUM, AGGREGATION_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private RequestTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    /**
     * The cast holds because ALL holds only RequestTypeEnum constants.
     */
    public static RequestTypeEnum getEnumFromDbName(String db) {
        return (RequestTypeEnum) fromDbName(ALL, db);
    }
}
