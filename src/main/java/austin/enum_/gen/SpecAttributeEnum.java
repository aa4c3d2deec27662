/*
 * Enumerates five spec attribute names, numbered 0 to 4, and resolves a stored attribute name to
 * its constant through getEnumFromDbName, which searches ALL; dbNames gives the stored names of
 * ALL for callers that need plain strings.
 */
package austin.enum_.gen;

import austin.enum_.NonLocalizedEnum;

/** The attributes of a spec (rows of tctg_spa_spec_attribute). */
public class SpecAttributeEnum extends NonLocalizedEnum {

    public static final SpecAttributeEnum TYPE_ENUM = new SpecAttributeEnum(0, "TYPE", "Type");
    public static final SpecAttributeEnum FILE_TYPE_ENUM = new SpecAttributeEnum(1, "FILE_TYPE", "File type");
    public static final SpecAttributeEnum DELIMITER_ENUM = new SpecAttributeEnum(2, "DELIMITER", "Delimiter");
    public static final SpecAttributeEnum IGNORE_HEADER_ENUM = new SpecAttributeEnum(3, "IGNORE_HEADER", "Ignore header");
    public static final SpecAttributeEnum LINK_TYPE_ENUM = new SpecAttributeEnum(4, "LINK_TYPE", "Link type");

    /**
     * Kept above dbNames because static fields initialize in text order; if the two were swapped,
     * dbNames(ALL) would receive null.
     */
    private static final SpecAttributeEnum[] ALL = {TYPE_ENUM, FILE_TYPE_ENUM, DELIMITER_ENUM, IGNORE_HEADER_ENUM, LINK_TYPE_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private SpecAttributeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static SpecAttributeEnum getEnumFromDbName(String db) {
        return (SpecAttributeEnum) fromDbName(ALL, db);
    }
}
