package austin.enum_.gen;

import austin.enum_.Enum;

/** Why a container is saved, for the events and scripts a save runs. */
public class SaveEventTypeEnum extends Enum {

    public static final SaveEventTypeEnum OTHER_ENUM = new SaveEventTypeEnum(0, "OTHER", "Other");

    /**
     * ALL must follow OTHER_ENUM; static fields initialize in textual order, so placed above it
     * would hold null.
     */
    private static final SaveEventTypeEnum[] ALL = {OTHER_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private SaveEventTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static SaveEventTypeEnum getEnumFromDbName(String db) {
        return (SaveEventTypeEnum) fromDbName(ALL, db);
    }
}
