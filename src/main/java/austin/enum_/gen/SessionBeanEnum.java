package austin.enum_.gen;

import austin.enum_.Enum;

/** The names under which pages keep objects in the session context between the steps of a task. */
public class SessionBeanEnum extends Enum {

    /** The schedule being created or edited. */
    public static final SessionBeanEnum SCHEDULE_ENUM = new SessionBeanEnum(0, "SCHEDULE", "Schedule");

    private static final SessionBeanEnum[] ALL = {SCHEDULE_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private SessionBeanEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static SessionBeanEnum getEnumFromDbName(String db) {
        return (SessionBeanEnum) fromDbName(ALL, db);
    }
}
