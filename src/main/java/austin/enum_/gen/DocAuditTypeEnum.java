/*
 * Four audit actions on documents are turned back from stored db names by getEnumFromDbName, which
 * searches ALL; dbNames lists the same names in the order of ALL.
 */
package austin.enum_.gen;

import austin.enum_.NonLocalizedEnum;

/** What was done to a document of the document store, as its audit trail records it. */
public class DocAuditTypeEnum extends NonLocalizedEnum {

    public static final DocAuditTypeEnum READ_ENUM = new DocAuditTypeEnum(0, "READ", "Read");
    public static final DocAuditTypeEnum CREATE_ENUM = new DocAuditTypeEnum(1, "CREATE", "Create");
    public static final DocAuditTypeEnum WRITE_ENUM = new DocAuditTypeEnum(2, "WRITE", "Write");
    public static final DocAuditTypeEnum DELETE_ENUM = new DocAuditTypeEnum(3, "DELETE", "Delete");

    /**
     * A constant left out of this array is not found by getEnumFromDbName and is absent from
     * dbNames.
     */
    private static final DocAuditTypeEnum[] ALL = {READ_ENUM, CREATE_ENUM, WRITE_ENUM, DELETE_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private DocAuditTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static DocAuditTypeEnum getEnumFromDbName(String db) {
        return (DocAuditTypeEnum) fromDbName(ALL, db);
    }
}
