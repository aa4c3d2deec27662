package austin.enum_.gen;

import austin.enum_.Enum;

/** The protocols a message queue receives its messages over. */
public class MsgQueueProtocolEnum extends Enum {

    public static final MsgQueueProtocolEnum HTTP_ENUM = new MsgQueueProtocolEnum(0, "HTTP", "HTTP");
    public static final MsgQueueProtocolEnum HTTPS_ENUM = new MsgQueueProtocolEnum(1, "HTTPS", "HTTPS");

    private static final MsgQueueProtocolEnum[] ALL = {HTTP_ENUM, HTTPS_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private MsgQueueProtocolEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static MsgQueueProtocolEnum getEnumFromDbName(String db) {
        return (MsgQueueProtocolEnum) fromDbName(ALL, db);
    }
}
