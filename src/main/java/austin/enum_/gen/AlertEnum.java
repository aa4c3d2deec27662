/*
 * Maps the stored flag of an alert definition, "Y" or "N", to one of two constants.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** Whether an alert definition is enabled. */
public class AlertEnum extends Enum {

    public static final AlertEnum ENABLED_ENUM = new AlertEnum(0, "Y", "Enabled");
    public static final AlertEnum DISABLE_ENUM = new AlertEnum(1, "N", "Disabled");

    private static final AlertEnum[] ALL = {ENABLED_ENUM, DISABLE_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private AlertEnum(int num, String db, String str) {
        super(num, db, str);
    }

    /**
     * Any other stored value, such as "y" or null, returns null rather than a default.
     */
    public static AlertEnum getEnumFromDbName(String db) {
        return (AlertEnum) fromDbName(ALL, db);
    }
}
