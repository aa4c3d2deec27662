package austin.enum_.gen;

import austin.enum_.Enum;

/** The names under which pages keep objects in the session context between the steps of a task. */
public class SessionBeanEnum extends Enum {

    /**
     * db is the key in the session context. A page reading under a renamed key would not find what
     * an earlier step stored.
     */
    public static final SessionBeanEnum SCHEDULE_ENUM = new SessionBeanEnum(0, "SCHEDULE", "Schedule");
    public static final SessionBeanEnum CTG_ENUM = new SessionBeanEnum(1, "CTG", "Catalog");
    public static final SessionBeanEnum CATTREE_ENUM = new SessionBeanEnum(2, "CATTREE", "Hierarchy");
    public static final SessionBeanEnum CAT_ENUM = new SessionBeanEnum(3, "CAT", "Category");
    public static final SessionBeanEnum ENTRY_ENUM = new SessionBeanEnum(4, "ENTRY", "Entry");
    public static final SessionBeanEnum SELECTION_ENUM = new SessionBeanEnum(5, "SELECTION", "Selection");
    /** The name of the entry preview script the entry preview window runs on the entry. */
    public static final SessionBeanEnum SCRIPT_ENUM = new SessionBeanEnum(6, "SCRIPT", "Script");

    /**
     * getEnumFromDbName finds only the names listed here.
     */
    private static final SessionBeanEnum[] ALL = {SCHEDULE_ENUM, CTG_ENUM, CATTREE_ENUM, CAT_ENUM, ENTRY_ENUM, SELECTION_ENUM, SCRIPT_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private SessionBeanEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static SessionBeanEnum getEnumFromDbName(String db) {
        return (SessionBeanEnum) fromDbName(ALL, db);
    }
}
