/*
 * Six system attributes shared by catalogs and hierarchies, named by database value. The class
 * finds a constant from that name or just tells whether a name is one of the six.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The system attributes of a container (catalog or hierarchy): its scripts, its core attribute collection and its display attribute. */
public class ContainerAttributeEnum extends Enum {

    public static final ContainerAttributeEnum ENTRY_BUILD_SCRIPT_ENUM = new ContainerAttributeEnum(0, "ENTRY_BUILD_SCRIPT", "Entry build script");
    public static final ContainerAttributeEnum PRE_SCRIPT_NAME_ENUM = new ContainerAttributeEnum(1, "PRE_SCRIPT_NAME", "Pre-processing script");
    public static final ContainerAttributeEnum SCRIPT_NAME_ENUM = new ContainerAttributeEnum(2, "SCRIPT_NAME", "Post-processing script");
    public static final ContainerAttributeEnum POST_SAVE_SCRIPT_NAME_ENUM = new ContainerAttributeEnum(3, "POST_SAVE_SCRIPT_NAME", "Post-save script");
    public static final ContainerAttributeEnum USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM = new ContainerAttributeEnum(4, "USER_DEFINED_CORE_ATTRIBUTE_GROUP", "User defined core attribute collection");
    public static final ContainerAttributeEnum DISPLAY_ATTRIBUTE_ENUM = new ContainerAttributeEnum(5, "DISPLAY_ATTRIBUTE", "Display attribute");

    /**
     * Each num equals its position, 0 to 5; the four script attributes come before the core
     * attribute collection and the display attribute.
     */
    private static final ContainerAttributeEnum[] ALL = {ENTRY_BUILD_SCRIPT_ENUM, PRE_SCRIPT_NAME_ENUM, SCRIPT_NAME_ENUM, POST_SAVE_SCRIPT_NAME_ENUM, USER_DEFINED_CORE_ATTRIBUTE_GROUP_ENUM, DISPLAY_ATTRIBUTE_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private ContainerAttributeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    /**
     * Returns null for any other name, null included.
     */
    public static ContainerAttributeEnum getEnumFromDbName(String db) {
        return (ContainerAttributeEnum) fromDbName(ALL, db);
    }

    /** Whether an attribute of that name is one of these. */
    public static boolean isContainerAttribute(String db) {
        // Runs the same search as getEnumFromDbName, reduced to yes or no: "DISPLAY_ATTRIBUTE"
        // gives true, while "PATH_ATTRIBUTE" of CategoryTreeAttributeEnum gives false.
        return fromDbName(ALL, db) != null;
    }
}
