/*
 * Twelve basic types of attribute values, each with a number, a database value and a text. Callers
 * find one by its database value or take a copy of all of them.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The basic types of attribute values (the TYPE of a spec's node). */
public class BasicTypeEnum extends Enum {

    public static final BasicTypeEnum STRING_ENUM = new BasicTypeEnum(0, "STRING", "String");
    public static final BasicTypeEnum NUMBER_ENUM = new BasicTypeEnum(1, "NUMBER", "Number");
    public static final BasicTypeEnum PERIOD_ENUM = new BasicTypeEnum(2, "PERIOD", "Period");
    public static final BasicTypeEnum GROUPING_ENUM = new BasicTypeEnum(3, "GROUPING", "Grouping");
    public static final BasicTypeEnum RELATIONSHIP_ENUM = new BasicTypeEnum(4, "RELATIONSHIP", "Relationship");
    public static final BasicTypeEnum INTEGER_ENUM = new BasicTypeEnum(5, "INTEGER", "Integer");
    public static final BasicTypeEnum DATE_ENUM = new BasicTypeEnum(6, "DATE", "Date");
    public static final BasicTypeEnum FLAG_ENUM = new BasicTypeEnum(7, "FLAG", "Flag");
    public static final BasicTypeEnum CURRENCY_ENUM = new BasicTypeEnum(8, "CURRENCY", "Currency");
    public static final BasicTypeEnum URL_ENUM = new BasicTypeEnum(9, "URL", "URL");
    public static final BasicTypeEnum IMAGE_ENUM = new BasicTypeEnum(10, "IMAGE", "Image");
    public static final BasicTypeEnum LOOKUP_TABLE_ENUM = new BasicTypeEnum(11, "LOOKUP_TABLE", "Lookup table");

    /**
     * This is the order of dbNames and of getEnums, and each num equals its position, from 0 for
     * STRING to 11 for LOOKUP_TABLE.
     */
    private static final BasicTypeEnum[] ALL = {STRING_ENUM, NUMBER_ENUM, PERIOD_ENUM, GROUPING_ENUM, RELATIONSHIP_ENUM,
        INTEGER_ENUM, DATE_ENUM, FLAG_ENUM, CURRENCY_ENUM, URL_ENUM, IMAGE_ENUM, LOOKUP_TABLE_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private BasicTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    /**
     * Unknown or null database values return null.
     */
    public static BasicTypeEnum getEnumFromDbName(String db) {
        return (BasicTypeEnum) fromDbName(ALL, db);
    }

    /**
     * The clone is a new array, so callers can reorder or overwrite it without changing ALL; the
     * constants in it are the same shared objects.
     */
    public static BasicTypeEnum[] getEnums() {
        return ALL.clone();
    }
}
