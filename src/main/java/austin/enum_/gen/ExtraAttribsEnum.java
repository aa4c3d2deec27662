package austin.enum_.gen;

import austin.enum_.Enum;

/** The further settings of a feed kept with it: where a binary feed unzips its file and what it does with it, the workflow step items go to. */
public class ExtraAttribsEnum extends Enum {

    public static final ExtraAttribsEnum ZIP_KEEP_PATH_ENUM = new ExtraAttribsEnum(0, "ZIP_KEEP_PATH", "Keep the paths of the zip");
    public static final ExtraAttribsEnum ZIP_DOCSTORE_PATH_ENUM = new ExtraAttribsEnum(1, "ZIP_DOCSTORE_PATH", "Document store path");
    public static final ExtraAttribsEnum ZIP_FILE_ACTION_ENUM = new ExtraAttribsEnum(2, "ZIP_FILE_ACTION", "File action");
    /**
     * The one setting here that is not about the zip of a binary feed.
     */
    public static final ExtraAttribsEnum WORKFLOW_STEP_PATH_ENUM = new ExtraAttribsEnum(3, "WORKFLOW_STEP_PATH", "Workflow step");

    /**
     * getEnumFromDbName and dbNames see only this array, so a new setting of a feed must be added
     * here, not only as a field.
     */
    private static final ExtraAttribsEnum[] ALL = {ZIP_KEEP_PATH_ENUM, ZIP_DOCSTORE_PATH_ENUM, ZIP_FILE_ACTION_ENUM, WORKFLOW_STEP_PATH_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private ExtraAttribsEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static ExtraAttribsEnum getEnumFromDbName(String db) {
        return (ExtraAttribsEnum) fromDbName(ALL, db);
    }
}
