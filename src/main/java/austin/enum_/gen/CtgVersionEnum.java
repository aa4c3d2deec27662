/*
 * Three kinds of catalog or hierarchy versions (original, manual modifications and rollback), each
 * stored by database value and found from it.
 */
package austin.enum_.gen;

import austin.enum_.Enum;

/** The kinds of versions of a catalog or a hierarchy. */
public class CtgVersionEnum extends Enum {

    public static final CtgVersionEnum ORIGINAL_ENUM = new CtgVersionEnum(0, "ORIGINAL", "Original");
    public static final CtgVersionEnum MANUAL_MODIFICATIONS_ENUM = new CtgVersionEnum(1, "MANUAL_MODIFICATIONS", "Manual modifications");
    public static final CtgVersionEnum ROLLBACK_ENUM = new CtgVersionEnum(2, "ROLLBACK", "Rollback");

    /**
     * Each num equals its position: ORIGINAL is 0, MANUAL_MODIFICATIONS is 1 and ROLLBACK is 2.
     */
    private static final CtgVersionEnum[] ALL = {ORIGINAL_ENUM, MANUAL_MODIFICATIONS_ENUM, ROLLBACK_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private CtgVersionEnum(int num, String db, String str) {
        super(num, db, str);
    }

    /**
     * An unknown value or null returns null.
     */
    public static CtgVersionEnum getEnumFromDbName(String db) {
        return (CtgVersionEnum) fromDbName(ALL, db);
    }
}
