/*
 * Holds the one recipient kind, USER (num 0), as a fixed set of constants that getEnumFromDbName
 * looks up by stored name; the private constructor keeps the set closed.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** Who an actionable is for. */
public class RecipientTypeEnum extends Enum {

    public static final RecipientTypeEnum USER_ENUM = new RecipientTypeEnum(0, "USER", "User");

    private static final RecipientTypeEnum[] ALL = {USER_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private RecipientTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static RecipientTypeEnum getEnumFromDbName(String db) {
        return (RecipientTypeEnum) fromDbName(ALL, db);
    }
}
