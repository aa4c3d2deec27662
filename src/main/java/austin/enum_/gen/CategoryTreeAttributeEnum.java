/*
 * Three system attributes of a hierarchy, stored by database value, with a lookup from that value
 * to the constant.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The system attributes a hierarchy keeps among its attributes (tctg_cta_categ_tree_attribute), besides those of every container (ContainerAttributeEnum). */
public class CategoryTreeAttributeEnum extends Enum {

    public static final CategoryTreeAttributeEnum PATH_ATTRIBUTE_ENUM = new CategoryTreeAttributeEnum(0, "PATH_ATTRIBUTE", "Path Attribute");
    public static final CategoryTreeAttributeEnum INHERITANCE_ON_ENUM = new CategoryTreeAttributeEnum(1, "INHERITANCE_ON", "Inheritance");
    public static final CategoryTreeAttributeEnum ITEMS_ONLY_ON_LEAVES_ENUM = new CategoryTreeAttributeEnum(2, "ITEMS_ONLY_ON_LEAVES", "Items only on leaves");

    /**
     * Each num equals its position, 0 to 2, and dbNames keeps this order: PATH_ATTRIBUTE,
     * INHERITANCE_ON, ITEMS_ONLY_ON_LEAVES.
     */
    private static final CategoryTreeAttributeEnum[] ALL = {PATH_ATTRIBUTE_ENUM, INHERITANCE_ON_ENUM, ITEMS_ONLY_ON_LEAVES_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private CategoryTreeAttributeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    /**
     * The container attributes of ContainerAttributeEnum are not found here; any name outside
     * these three, or null, returns null.
     */
    public static CategoryTreeAttributeEnum getEnumFromDbName(String db) {
        return (CategoryTreeAttributeEnum) fromDbName(ALL, db);
    }
}
