package austin.enum_.gen;

import austin.enum_.Enum;

/** How attribute values compare in the database: as text, as whole numbers, as numbers or as dates. */
public class DbTypeEnum extends Enum {

    public static final DbTypeEnum STRING_ENUM = new DbTypeEnum(0, "STRING", "String");
    public static final DbTypeEnum INTEGER_ENUM = new DbTypeEnum(1, "INTEGER", "Integer");
    public static final DbTypeEnum NUMBER_ENUM = new DbTypeEnum(2, "NUMBER", "Number");
    public static final DbTypeEnum DATE_ENUM = new DbTypeEnum(3, "DATE", "Date");

    private static final DbTypeEnum[] ALL = {STRING_ENUM, INTEGER_ENUM, NUMBER_ENUM, DATE_ENUM};

    /**
     * Must stay below ALL: static fields are initialized in textual order, so above it ALL would
     * still be null when dbNames is built.
     */
    public static final String[] dbNames = dbNames(ALL);

    private DbTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static DbTypeEnum getEnumFromDbName(String db) {
        return (DbTypeEnum) fromDbName(ALL, db);
    }
}
