/*
 * Names the two requests the attribute picker can make, and finds the constant for a request from
 * its value.
 */
package austin.enum_.gen;

import austin.enum_.NonLocalizedEnum;

/** The requests of the attribute picker to attributeSelectionServer.jsp (doit). */
public class AttributeSelectionServerEnum extends NonLocalizedEnum {

    public static final AttributeSelectionServerEnum TOOLS_ENUM = new AttributeSelectionServerEnum(0, "TOOLS", "Tools");
    public static final AttributeSelectionServerEnum SEARCH_ENUM = new AttributeSelectionServerEnum(1, "SEARCH", "Search");

    /**
     * dbNames reads this array, so the array must stay declared above dbNames.
     */
    private static final AttributeSelectionServerEnum[] ALL = {TOOLS_ENUM, SEARCH_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private AttributeSelectionServerEnum(int num, String db, String str) {
        super(num, db, str);
    }

    /**
     * Matching is exact: "SEARCH" gives SEARCH_ENUM, while "search", any other value or null gives
     * null.
     */
    public static AttributeSelectionServerEnum getEnumFromDbName(String db) {
        return (AttributeSelectionServerEnum) fromDbName(ALL, db);
    }
}
