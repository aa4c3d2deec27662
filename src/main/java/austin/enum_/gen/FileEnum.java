package austin.enum_.gen;

import austin.enum_.NonLocalizedEnum;

/**
 * The files the application keeps a record of (trigo_connectivity.common.FileEntry): their kinds
 * (TYPE_*) and the attributes of a record (ATTR_*), the keys of the maps FileEntry returns.
 */
public class FileEnum extends NonLocalizedEnum {

    /** A file an export of a catalog generated. */
    public static final FileEnum TYPE_GENERATED_CATALOG_ENUM = new FileEnum(0, "GENERATED_CATALOG", "GENERATED_CATALOG");

    /** The name of the destination spec of the export. */
    public static final FileEnum ATTR_MKTPLACE_SPEC_NAME_ENUM = new FileEnum(1, "MKTPLACE_SPEC_NAME", "MKTPLACE_SPEC_NAME");
    /** When the file was made, as formatDateForDB writes it. */
    public static final FileEnum ATTR_DATE_CREATED_ENUM = new FileEnum(2, "DATE_CREATED", "DATE_CREATED");
    /** The file as the pages show it: a link downloading it and what it holds. */
    public static final FileEnum ATTR_SUMMARY_ENUM = new FileEnum(3, "SUMMARY", "SUMMARY");

    /**
     * There is no ALL array or getEnumFromDbName here. Kinds and attributes share this one class
     * and are used through their fields; db and text are the same name.
     */
    private FileEnum(int num, String db, String str) {
        super(num, db, str);
    }
}
