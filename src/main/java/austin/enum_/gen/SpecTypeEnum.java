/*
 * Lists the seven spec types, numbered 0 to 6, with stored names and display texts, and resolves a
 * stored name to its constant through getEnumFromDbName; getEnums hands out a copy of ALL.
 */
package austin.enum_.gen;

import austin.enum_.NonLocalizedEnum;

/** The types of specs: the spec attribute TYPE. */
public class SpecTypeEnum extends NonLocalizedEnum {

    public static final SpecTypeEnum PRIMARY_SPEC_ENUM = new SpecTypeEnum(0, "PRIMARY_SPEC", "Primary Spec");
    /**
     * Its stored name is "LOOKUP_SPEC", not the constant's name, and MKT_SPEC_ENUM is likewise
     * stored as "DESTINATION_SPEC", so code that builds a stored name from the constant name would
     * not match.
     */
    public static final SpecTypeEnum LKP_SPEC_ENUM = new SpecTypeEnum(1, "LOOKUP_SPEC", "Lookup Spec");
    public static final SpecTypeEnum FILE_SPEC_ENUM = new SpecTypeEnum(2, "FILE_SPEC", "File Spec");
    public static final SpecTypeEnum MKT_SPEC_ENUM = new SpecTypeEnum(3, "DESTINATION_SPEC", "Destination Spec");
    public static final SpecTypeEnum SECONDARY_SPEC_ENUM = new SpecTypeEnum(4, "SECONDARY_SPEC", "Secondary Spec");
    public static final SpecTypeEnum SUB_SPEC_ENUM = new SpecTypeEnum(5, "SUB_SPEC", "Sub-spec");
    public static final SpecTypeEnum SCRIPT_INPUT_SPEC_ENUM = new SpecTypeEnum(6, "SCRIPT_INPUT_SPEC", "Script Input Spec");

    private static final SpecTypeEnum[] ALL = {PRIMARY_SPEC_ENUM, LKP_SPEC_ENUM, FILE_SPEC_ENUM, MKT_SPEC_ENUM, SECONDARY_SPEC_ENUM, SUB_SPEC_ENUM, SCRIPT_INPUT_SPEC_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private SpecTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static SpecTypeEnum getEnumFromDbName(String db) {
        return (SpecTypeEnum) fromDbName(ALL, db);
    }

    public static SpecTypeEnum[] getEnums() {
        return ALL.clone();
    }
}
