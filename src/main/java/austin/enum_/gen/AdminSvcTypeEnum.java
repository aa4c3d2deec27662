/*
 * Lists six kinds of services, each with a number, a database value and a lower-case text, and
 * finds a constant either by its database value or by its text.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The kinds of services of the process, shown on the system status page. */
public class AdminSvcTypeEnum extends Enum {

    public static final AdminSvcTypeEnum ADMIN_ENUM = new AdminSvcTypeEnum(0, "ADMIN", "admin");
    public static final AdminSvcTypeEnum SCHEDULER_ENUM = new AdminSvcTypeEnum(1, "SCHEDULER", "scheduler");
    public static final AdminSvcTypeEnum EVENTPROCESSOR_ENUM = new AdminSvcTypeEnum(2, "EVENTPROCESSOR", "eventprocessor");
    public static final AdminSvcTypeEnum QUEUEMANAGER_ENUM = new AdminSvcTypeEnum(3, "QUEUEMANAGER", "queuemanager");
    public static final AdminSvcTypeEnum WORKFLOWENGINE_ENUM = new AdminSvcTypeEnum(4, "WORKFLOWENGINE", "workflowengine");
    public static final AdminSvcTypeEnum APPSVR_ENUM = new AdminSvcTypeEnum(5, "APPSVR", "appsvr");

    /**
     * This order sets the order of dbNames, and each num equals its position here, 0 to 5.
     */
    private static final AdminSvcTypeEnum[] ALL = {ADMIN_ENUM, SCHEDULER_ENUM, EVENTPROCESSOR_ENUM, QUEUEMANAGER_ENUM,
        WORKFLOWENGINE_ENUM, APPSVR_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private AdminSvcTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static AdminSvcTypeEnum getEnumFromDbName(String db) {
        return (AdminSvcTypeEnum) fromDbName(ALL, db);
    }

    /** The constant whose text is this, or null. */
    public static AdminSvcTypeEnum getEnumFromStrValue(String str) {
        // The comparison is exact and case-sensitive: "scheduler" gives SCHEDULER_ENUM, while
        // "SCHEDULER" matches only through getEnumFromDbName; null or unknown text returns null.
        for (AdminSvcTypeEnum e : ALL) {
            if (e.str.equals(str)) return e;
        }
        return null;
    }
}
