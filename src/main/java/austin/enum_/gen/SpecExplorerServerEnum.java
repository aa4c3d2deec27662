/*
 * Names the ten request kinds the spec explorer can send, each with a number, a stored name and a
 * display text. getEnumFromDbName turns an incoming stored name back into its constant by
 * searching ALL, and dbNames lists the stored names in the order of ALL.
 */
package austin.enum_.gen;

import austin.enum_.NonLocalizedEnum;

/** The requests the spec explorer sends to specExplorerServer.jsp (doit). */
public class SpecExplorerServerEnum extends NonLocalizedEnum {

    public static final SpecExplorerServerEnum SEARCH_ENUM = new SpecExplorerServerEnum(0, "SEARCH", "Search");
    public static final SpecExplorerServerEnum GET_CHILDREN_ENUM = new SpecExplorerServerEnum(1, "GET_CHILDREN", "Children");
    public static final SpecExplorerServerEnum BROWSE_NODE_ENUM = new SpecExplorerServerEnum(2, "BROWSE_NODE", "Browse node");
    public static final SpecExplorerServerEnum GROUP_SPECS_ENUM = new SpecExplorerServerEnum(3, "GROUP_SPECS", "Specs of a group");
    public static final SpecExplorerServerEnum GROUP_CHILDREN_ENUM = new SpecExplorerServerEnum(4, "GROUP_CHILDREN", "Children in a group");
    public static final SpecExplorerServerEnum LOCALES_ENUM = new SpecExplorerServerEnum(5, "LOCALES", "Locales");
    public static final SpecExplorerServerEnum COMMIT_ENUM = new SpecExplorerServerEnum(6, "COMMIT", "Commit");
    /**
     * No constant has num 7, so from here on num no longer matches the position in ALL:
     * DELETE_NODE sits at index 7 with num 8, and MOVE_DOWN sits at index 9 with num 10.
     */
    public static final SpecExplorerServerEnum DELETE_NODE_ENUM = new SpecExplorerServerEnum(8, "DELETE_NODE", "Delete node");
    public static final SpecExplorerServerEnum MOVE_UP_ENUM = new SpecExplorerServerEnum(9, "MOVE_UP", "Move up");
    public static final SpecExplorerServerEnum MOVE_DOWN_ENUM = new SpecExplorerServerEnum(10, "MOVE_DOWN", "Move down");

    private static final SpecExplorerServerEnum[] ALL = {SEARCH_ENUM, GET_CHILDREN_ENUM, BROWSE_NODE_ENUM, GROUP_SPECS_ENUM, GROUP_CHILDREN_ENUM, LOCALES_ENUM, COMMIT_ENUM, DELETE_NODE_ENUM, MOVE_UP_ENUM, MOVE_DOWN_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private SpecExplorerServerEnum(int num, String db, String str) {
        super(num, db, str);
    }

    /**
     * A cast of the shared lookup's result, valid since ALL holds only this class's constants.
     */
    public static SpecExplorerServerEnum getEnumFromDbName(String db) {
        return (SpecExplorerServerEnum) fromDbName(ALL, db);
    }
}
