package austin.enum_.gen;

import austin.enum_.Enum;

/** The status of an actionable (a raised alert): new until the user deletes it. */
public class ActionableStatusEnum extends Enum {

    public static final ActionableStatusEnum NEW_ENUM = new ActionableStatusEnum(0, "NEW", "New");
    public static final ActionableStatusEnum DELETED_ENUM = new ActionableStatusEnum(1, "DEL", "Deleted");

    /**
     * A constant left out of ALL is never found by getEnumFromDbName nor listed in dbNames.
     */
    private static final ActionableStatusEnum[] ALL = {NEW_ENUM, DELETED_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private ActionableStatusEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static ActionableStatusEnum getEnumFromDbName(String db) {
        // Any other value gives null.
        return (ActionableStatusEnum) fromDbName(ALL, db);
    }
}
