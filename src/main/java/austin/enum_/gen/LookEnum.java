package austin.enum_.gen;

import austin.enum_.Enum;

/** The looks the pages can be shown in; db is the name GUIContext.buildLook takes. */
public class LookEnum extends Enum {

    public static final LookEnum PROF_LOOK_ENUM = new LookEnum(0, "PROF_LOOK", "Professional look");

    /**
     * This is the only look; a second one must be added both as a field and in this array.
     */
    private static final LookEnum[] ALL = {PROF_LOOK_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private LookEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static LookEnum getEnumFromDbName(String db) {
        return (LookEnum) fromDbName(ALL, db);
    }
}
