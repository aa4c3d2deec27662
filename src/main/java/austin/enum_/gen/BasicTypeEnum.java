package austin.enum_.gen;

import austin.enum_.Enum;

/** The basic types of attribute values. */
public class BasicTypeEnum extends Enum {

    public static final BasicTypeEnum STRING_ENUM = new BasicTypeEnum(0, "STRING", "String");
    public static final BasicTypeEnum NUMBER_ENUM = new BasicTypeEnum(1, "NUMBER", "Number");
    public static final BasicTypeEnum PERIOD_ENUM = new BasicTypeEnum(2, "PERIOD", "Period");
    public static final BasicTypeEnum GROUPING_ENUM = new BasicTypeEnum(3, "GROUPING", "Grouping");
    public static final BasicTypeEnum RELATIONSHIP_ENUM = new BasicTypeEnum(4, "RELATIONSHIP", "Relationship");

    private static final BasicTypeEnum[] ALL = {STRING_ENUM, NUMBER_ENUM, PERIOD_ENUM, GROUPING_ENUM, RELATIONSHIP_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private BasicTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static BasicTypeEnum getEnumFromDbName(String db) {
        return (BasicTypeEnum) fromDbName(ALL, db);
    }
}
