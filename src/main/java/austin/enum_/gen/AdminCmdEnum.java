package austin.enum_.gen;

import austin.enum_.Enum;

/** The commands the system status page gives a service. */
public class AdminCmdEnum extends Enum {

    /**
     * db values are upper case and texts lower case; lookup by db is case-sensitive, so "start"
     * gives null.
     */
    public static final AdminCmdEnum START_ENUM = new AdminCmdEnum(0, "START", "start");
    public static final AdminCmdEnum STOP_ENUM = new AdminCmdEnum(1, "STOP", "stop");
    public static final AdminCmdEnum ABORT_ENUM = new AdminCmdEnum(2, "ABORT", "abort");
    /** The full status of the service. */
    public static final AdminCmdEnum STATUS_ENUM = new AdminCmdEnum(3, "STATUS", "status");
    /** Whether the service runs. */
    public static final AdminCmdEnum CHECK_ENUM = new AdminCmdEnum(4, "CHECK", "check");
    /** Stops the work of one thread of the service (a run of the scheduler). */
    public static final AdminCmdEnum STOP_THREAD_ENUM = new AdminCmdEnum(5, "STOP_THREAD", "stop thread");

    /**
     * num equals the index here (0 to 5); dbNames follows this order.
     */
    private static final AdminCmdEnum[] ALL = {START_ENUM, STOP_ENUM, ABORT_ENUM, STATUS_ENUM, CHECK_ENUM, STOP_THREAD_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private AdminCmdEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static AdminCmdEnum getEnumFromDbName(String db) {
        // An unknown command gives null.
        return (AdminCmdEnum) fromDbName(ALL, db);
    }
}
