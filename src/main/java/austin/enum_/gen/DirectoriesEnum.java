/*
 * Constants name the document store folders that scripts, parameters, reports and temporary files
 * live in. The class keeps no array of them and no lookup by db name, so code reaches a folder
 * only through its constant and reads its path from str.
 */
package austin.enum_.gen;

import austin.enum_.NonLocalizedEnum;

/** The folders of the document store; str is the folder's path there. */
public class DirectoriesEnum extends NonLocalizedEnum {

    /**
     * Each path starts and ends with a slash, so a file or subfolder name appended to str stays
     * inside the folder: /scripts/reports/ followed by a script name, for example.
     */
    public static final DirectoriesEnum CATALOG_PREVIEW_SCRIPTS_DIR_ENUM = new DirectoriesEnum(0, "CATALOG_PREVIEW_SCRIPTS_DIR", "/scripts/catalog_preview/");
    public static final DirectoriesEnum CATEGORY_TREE_SCRIPTS_DIR_ENUM = new DirectoriesEnum(7, "CATEGORY_TREE_SCRIPTS_DIR", "/scripts/category_tree/");
    public static final DirectoriesEnum ENTRY_BUILD_SCRIPTS_DIR_ENUM = new DirectoriesEnum(1, "ENTRY_BUILD_SCRIPTS_DIR", "/scripts/entry_build/");
    public static final DirectoriesEnum ENTRY_PREVIEW_SCRIPTS_DIR_ENUM = new DirectoriesEnum(2, "ENTRY_PREVIEW_SCRIPTS_DIR", "/scripts/entry_preview/");
    public static final DirectoriesEnum QMSG_PROCESSOR_SCRIPTS_DIR_ENUM = new DirectoriesEnum(3, "QMSG_PROCESSOR_SCRIPTS_DIR", "/scripts/queue_message_processor/");
    public static final DirectoriesEnum TMP_DIR_ENUM = new DirectoriesEnum(4, "TMP_DIR", "/tmp/");
    public static final DirectoriesEnum TRIGGER_SCRIPTS_DIR_ENUM = new DirectoriesEnum(5, "TRIGGER_SCRIPTS_DIR", "/scripts/triggers/");
    public static final DirectoriesEnum TRIGO_APP_SCRIPTS_DIR_ENUM = new DirectoriesEnum(6, "TRIGO_APP_SCRIPTS_DIR", "/scripts/trigo_app/");
    public static final DirectoriesEnum REPORT_SCRIPTS_DIR_ENUM = new DirectoriesEnum(7, "REPORT_SCRIPTS_DIR", "/scripts/reports/");
    /** The documents of the input parameters of scripts, in a folder per kind and script. */
    public static final DirectoriesEnum INPUT_PARAMS_DIR_ENUM = new DirectoriesEnum(8, "INPUT_PARAMS_DIR", "/params/");
    /** The output of the reports, in a folder per report. */
    public static final DirectoriesEnum REPORTS_DIR_ENUM = new DirectoriesEnum(9, "REPORTS_DIR", "/reports/");
    /**
     * Numbers need not follow the order of declaration: the aggregate update folder is 13 and the
     * distribution folder below it is 12.
     */
    public static final DirectoriesEnum CATALOG_EXPORT_SCRIPTS_DIR_ENUM = new DirectoriesEnum(10, "CATALOG_EXPORT_SCRIPTS_DIR", "/scripts/catalog_export/");
    public static final DirectoriesEnum CTG_TO_CTG_EXPORT_SCRIPTS_DIR_ENUM = new DirectoriesEnum(11, "CTG_TO_CTG_EXPORT_SCRIPTS_DIR", "/scripts/ctg_to_ctg_export/");
    public static final DirectoriesEnum AGGREGATE_UPDATE_SCRIPTS_DIR_ENUM = new DirectoriesEnum(13, "AGGREGATE_UPDATE_SCRIPTS_DIR", "/scripts/aggregate_update/");
    public static final DirectoriesEnum DISTRIBUTION_SCRIPTS_DIR_ENUM = new DirectoriesEnum(12, "DISTRIBUTION_SCRIPTS_DIR", "/scripts/distribution/");

    /**
     * The constructor is private, so these fields are the only folders; adding one means adding a
     * constant here with a path ending in a slash like the others.
     */
    private DirectoriesEnum(int num, String db, String str) {
        super(num, db, str);
    }
}
