package austin.enum_.gen;

import austin.enum_.Enum;

/**
 * The kinds of item selections (a saved one is static or dynamic; the entire catalog is the
 * selection of every item), and the values of a selection's hidden flag: a saved selection is
 * visible ("N"), one built for a single search hidden ("Y").
 */
public class SelectionTypeEnum extends Enum {

    public static final SelectionTypeEnum STATICSELECTION_ENUM = new SelectionTypeEnum(0, "STATICSELECTION", "Basic selection");
    public static final SelectionTypeEnum DYNAMICSELECTION_ENUM = new SelectionTypeEnum(1, "DYNAMICSELECTION", "Advanced selection");
    public static final SelectionTypeEnum ENTIRECATALOG_ENUM = new SelectionTypeEnum(2, "ENTIRECATALOG", "Entire catalog");
    /**
     * These two carry the hidden flag's values as db. getEnumFromDbName("N") gives
     * VISIBLESELECTION_ENUM and ("Y") HIDDENSELECTION_ENUM, next to the kinds of selections.
     */
    public static final SelectionTypeEnum VISIBLESELECTION_ENUM = new SelectionTypeEnum(3, "N", "Visible");
    public static final SelectionTypeEnum HIDDENSELECTION_ENUM = new SelectionTypeEnum(4, "Y", "Hidden");

    private static final SelectionTypeEnum[] ALL = {STATICSELECTION_ENUM, DYNAMICSELECTION_ENUM, ENTIRECATALOG_ENUM,
        VISIBLESELECTION_ENUM, HIDDENSELECTION_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private SelectionTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static SelectionTypeEnum getEnumFromDbName(String db) {
        return (SelectionTypeEnum) fromDbName(ALL, db);
    }
}
