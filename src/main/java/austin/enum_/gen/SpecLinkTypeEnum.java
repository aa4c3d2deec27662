package austin.enum_.gen;

import austin.enum_.NonLocalizedEnum;

/** How a spec links to others: a primary spec is the master of its entries. */
public class SpecLinkTypeEnum extends NonLocalizedEnum {

    public static final SpecLinkTypeEnum MASTER_ENUM = new SpecLinkTypeEnum(0, "MASTER", "Master");
    public static final SpecLinkTypeEnum SLAVE_ENUM = new SpecLinkTypeEnum(1, "SLAVE", "Slave");

    /**
     * ALL must follow both constants, because static fields initialize in textual order.
     */
    private static final SpecLinkTypeEnum[] ALL = {MASTER_ENUM, SLAVE_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private SpecLinkTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static SpecLinkTypeEnum getEnumFromDbName(String db) {
        return (SpecLinkTypeEnum) fromDbName(ALL, db);
    }
}
