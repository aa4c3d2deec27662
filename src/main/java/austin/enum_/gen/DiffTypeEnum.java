package austin.enum_.gen;

import austin.enum_.Enum;

/**
 * The kinds of differences of an item between two versions of a catalog. A choice of kinds is
 * their db values joined ("AM": added and modified); ALL stands for every kind.
 */
public class DiffTypeEnum extends Enum {

    public static final DiffTypeEnum ADDED_ENUM = new DiffTypeEnum(0, "A", "Added");
    public static final DiffTypeEnum DELETED_ENUM = new DiffTypeEnum(1, "D", "Deleted");
    public static final DiffTypeEnum MODIFIED_ENUM = new DiffTypeEnum(2, "M", "Modified");
    public static final DiffTypeEnum UNCHANGED_ENUM = new DiffTypeEnum(3, "U", "Unchanged");
    public static final DiffTypeEnum ALL_ENUM = new DiffTypeEnum(4, "ALL", "All");

    private static final DiffTypeEnum[] ALL = {ADDED_ENUM, DELETED_ENUM, MODIFIED_ENUM, UNCHANGED_ENUM, ALL_ENUM};

    private DiffTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static DiffTypeEnum getEnumFromDbName(String db) {
        return (DiffTypeEnum) fromDbName(ALL, db);
    }

    /** The kind of this number (0 to 4), or null. */
    public static DiffTypeEnum getEnumFromIntValue(int num) {
        for (DiffTypeEnum e : ALL) if (e.num == num) return e;
        return null;
    }

    /** Whether a choice of kinds (db values joined, or ALL's) takes this kind. */
    public boolean isIn(String choice) {
        // ALL matches every kind. Otherwise this is a substring test: for "AM", ADDED ("A") and
        // MODIFIED ("M") are in and DELETED is not. A null choice takes nothing, and ALL itself is
        // in only under "ALL". The test relies on each kind's db being one distinct letter.
        return ALL_ENUM.db.equals(choice) || (this != ALL_ENUM && choice != null && choice.indexOf(db) >= 0);
    }
}
