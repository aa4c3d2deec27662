/*
 * Five alert levels, each stored as a three-letter code and found from that code by the base
 * class's linear search.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The levels of an alert (db values as kept on events and actionables); ACT marks an actionable. */
public class AlertLevelEnum extends Enum {

    public static final AlertLevelEnum ERROR_ENUM = new AlertLevelEnum(0, "ERR", "Error");
    public static final AlertLevelEnum INFORMATION_ENUM = new AlertLevelEnum(1, "INF", "Information");
    public static final AlertLevelEnum SYSTEM_ENUM = new AlertLevelEnum(2, "SYS", "System");
    public static final AlertLevelEnum WARNING_ENUM = new AlertLevelEnum(3, "WAR", "Warning");
    public static final AlertLevelEnum ACTIONABLE_ENUM = new AlertLevelEnum(4, "ACT", "Actionable");

    /**
     * Each num equals its position here, 0 to 4, and dbNames follows this order: ERR, INF, SYS,
     * WAR, ACT.
     */
    private static final AlertLevelEnum[] ALL = {ERROR_ENUM, INFORMATION_ENUM, SYSTEM_ENUM, WARNING_ENUM, ACTIONABLE_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private AlertLevelEnum(int num, String db, String str) {
        super(num, db, str);
    }

    /**
     * Unknown codes, or null, return null, so callers must check the result.
     */
    public static AlertLevelEnum getEnumFromDbName(String db) {
        return (AlertLevelEnum) fromDbName(ALL, db);
    }
}
