package austin.enum_.gen;

import austin.enum_.NonLocalizedEnum;

/** The types of the attributes (nodes) of a spec: the node attribute TYPE. */
public class BasicTypeEnum extends NonLocalizedEnum {

    public static final BasicTypeEnum STRING_ENUM = new BasicTypeEnum(0, "STRING", "String");
    public static final BasicTypeEnum NUMBER_ENUM = new BasicTypeEnum(1, "NUMBER", "Number");
    public static final BasicTypeEnum INTEGER_ENUM = new BasicTypeEnum(2, "INTEGER", "Integer");
    public static final BasicTypeEnum DATE_ENUM = new BasicTypeEnum(3, "DATE", "Date");
    public static final BasicTypeEnum FLAG_ENUM = new BasicTypeEnum(4, "FLAG", "Flag");
    public static final BasicTypeEnum CURRENCY_ENUM = new BasicTypeEnum(5, "CURRENCY", "Currency");
    public static final BasicTypeEnum URL_ENUM = new BasicTypeEnum(6, "URL", "URL");
    public static final BasicTypeEnum IMAGE_ENUM = new BasicTypeEnum(7, "IMAGE", "Image");
    public static final BasicTypeEnum LOOKUP_TABLE_ENUM = new BasicTypeEnum(8, "LOOKUP_TABLE", "Lookup table");
    public static final BasicTypeEnum RELATIONSHIP_ENUM = new BasicTypeEnum(9, "RELATIONSHIP", "Relationship");
    public static final BasicTypeEnum GROUPING_ENUM = new BasicTypeEnum(10, "GROUPING", "Grouping");
    public static final BasicTypeEnum PERIOD_ENUM = new BasicTypeEnum(11, "PERIOD", "Period");

    private static final BasicTypeEnum[] ALL = {STRING_ENUM, NUMBER_ENUM, INTEGER_ENUM, DATE_ENUM, FLAG_ENUM, CURRENCY_ENUM, URL_ENUM, IMAGE_ENUM, LOOKUP_TABLE_ENUM, RELATIONSHIP_ENUM, GROUPING_ENUM, PERIOD_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private BasicTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static BasicTypeEnum getEnumFromDbName(String db) {
        return (BasicTypeEnum) fromDbName(ALL, db);
    }

    public static BasicTypeEnum[] getEnums() {
        return (BasicTypeEnum[]) ALL.clone();
    }
}
