/*
 * Defines the single kind of actionable and maps its database value back to the constant.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** What raised an actionable. */
public class ActionableTypeEnum extends Enum {

    public static final ActionableTypeEnum TRIGO_EVENT_ALERT_ENUM = new ActionableTypeEnum(0, "EVENT_ALERT", "Event alert");

    private static final ActionableTypeEnum[] ALL = {TRIGO_EVENT_ALERT_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private ActionableTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    /**
     * Returns TRIGO_EVENT_ALERT_ENUM only for exactly "EVENT_ALERT"; any other value, null
     * included, gives null.
     */
    public static ActionableTypeEnum getEnumFromDbName(String db) {
        return (ActionableTypeEnum) fromDbName(ALL, db);
    }
}
