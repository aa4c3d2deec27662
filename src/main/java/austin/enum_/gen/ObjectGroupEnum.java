package austin.enum_.gen;

import austin.enum_.Enum;

/** Object groups known by name: each company's default group, holding its system-wide access. */
public class ObjectGroupEnum extends Enum {

    /**
     * db is the group's name, "Default", in mixed case, unlike the upper-case db values of most of
     * these classes.
     */
    public static final ObjectGroupEnum DEFAULT_ENUM = new ObjectGroupEnum(0, "Default", "Default");

    private static final ObjectGroupEnum[] ALL = {DEFAULT_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private ObjectGroupEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static ObjectGroupEnum getEnumFromDbName(String db) {
        return (ObjectGroupEnum) fromDbName(ALL, db);
    }
}
