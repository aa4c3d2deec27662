package austin.enum_.gen;

import austin.enum_.Enum;

/** The kinds of entry processors: saving entries (as an import does), running a script over entries. */
public class EntryProcessorTypeEnum extends Enum {

    public static final EntryProcessorTypeEnum ITEM_SAVE_ENUM = new EntryProcessorTypeEnum(0, "ITEM_SAVE", "Item save");
    public static final EntryProcessorTypeEnum ITEM_MACRO_ENUM = new EntryProcessorTypeEnum(1, "ITEM_MACRO", "Item macro");

    /**
     * This class has no dbNames. getEnumFromDbName searches only this array, so a new kind of
     * processor must be listed here too.
     */
    private static final EntryProcessorTypeEnum[] ALL = {ITEM_SAVE_ENUM, ITEM_MACRO_ENUM};

    private EntryProcessorTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static EntryProcessorTypeEnum getEnumFromDbName(String db) {
        return (EntryProcessorTypeEnum) fromDbName(ALL, db);
    }
}
