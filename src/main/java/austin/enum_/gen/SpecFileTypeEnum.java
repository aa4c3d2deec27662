/*
 * Lists the four file formats, numbered 0 to 3, that a file spec can declare, and maps a stored
 * name back to its constant through getEnumFromDbName, which searches ALL.
 */
package austin.enum_.gen;

import austin.enum_.NonLocalizedEnum;

/** The formats of the files a file spec reads. */
public class SpecFileTypeEnum extends NonLocalizedEnum {

    public static final SpecFileTypeEnum DELIMITED_ENUM = new SpecFileTypeEnum(0, "DELIMITED", "Delimited");
    public static final SpecFileTypeEnum FIXED_WIDTH_ENUM = new SpecFileTypeEnum(1, "FIXED_WIDTH", "Fixed width");
    public static final SpecFileTypeEnum XML_ENUM = new SpecFileTypeEnum(2, "XML", "XML");
    public static final SpecFileTypeEnum GENERATED_DURING_FEED_ENUM = new SpecFileTypeEnum(3, "GENERATED_DURING_FEED", "Generated during feed");

    private static final SpecFileTypeEnum[] ALL = {DELIMITED_ENUM, FIXED_WIDTH_ENUM, XML_ENUM, GENERATED_DURING_FEED_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private SpecFileTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static SpecFileTypeEnum getEnumFromDbName(String db) {
        return (SpecFileTypeEnum) fromDbName(ALL, db);
    }

    /**
     * Hands out a clone, so callers may sort or edit the returned array without touching ALL; the
     * constants inside are the same shared objects.
     */
    public static SpecFileTypeEnum[] getEnums() {
        return ALL.clone();
    }
}
