package austin.enum_.gen;

import austin.enum_.NonLocalizedEnum;

/** The kinds of attribute groups (attribute collections): general ones, and those of sub-spec inheritance. */
public class AttributeGroupTypeEnum extends NonLocalizedEnum {

    public static final AttributeGroupTypeEnum GENERAL_ENUM = new AttributeGroupTypeEnum(0, "GENERAL", "General");
    public static final AttributeGroupTypeEnum INHERITANCE_ENUM = new AttributeGroupTypeEnum(1, "INHERITANCE", "Inheritance");

    private static final AttributeGroupTypeEnum[] ALL = {GENERAL_ENUM, INHERITANCE_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private AttributeGroupTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static AttributeGroupTypeEnum getEnumFromDbName(String db) {
        return (AttributeGroupTypeEnum) fromDbName(ALL, db);
    }
}
