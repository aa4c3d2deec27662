package austin.enum_.gen;

import austin.enum_.Enum;

/**
 * The kinds of jobs the scheduler runs. Each kind names the class that runs it: a
 * trigo_scheduler.interfaces.IExecutable with a public constructor without arguments. An area adds
 * a kind of job with one constant here and that class.
 */
public class ExecutableEnum extends Enum {

    /**
     * executableClass is held as a string, so the compiler checks neither that the class exists
     * nor that it implements IExecutable. A misspelled or moved name fails only when it is
     * resolved at run time.
     */
    public static final ExecutableEnum SCRIPT_ENUM = new ExecutableEnum(0, "SCRIPT", "Script",
        "trigo_scheduler.executables.ScriptExecutable");
    public static final ExecutableEnum REPORT_ENUM = new ExecutableEnum(1, "REPORT", "Report",
        "trigo_report.common.ReportExecutable");
    public static final ExecutableEnum CATALOG_DELETE_ENUM = new ExecutableEnum(2, "CATALOG_DELETE", "Catalog delete",
        "trigo_scheduler.executables.CatalogDeleteExecutable");
    public static final ExecutableEnum ROLLBACK_ENUM = new ExecutableEnum(3, "ROLLBACK", "Catalog rollback",
        "trigo_scheduler.executables.CatalogRollbackExecutable");
    public static final ExecutableEnum CTR_DELETE_ENUM = new ExecutableEnum(4, "CTR_DELETE", "Hierarchy Delete",
        "trigo_content.executables.CategoryTreeDelete");
    public static final ExecutableEnum CTR_ROLLBACK_ENUM = new ExecutableEnum(5, "CTR_ROLLBACK", "Hierarchy Rollback",
        "trigo_content.executables.CategoryTreeRollback");
    public static final ExecutableEnum CCMUPDATEITEMS_ENUM = new ExecutableEnum(6, "CCMUPDATEITEMS", "Hierarchy Map Item Update",
        "trigo_content.executables.CategoryTreeMapUpdateItems");
    /** The mass update of the items of a selection by a script (cat_aggregate_update). */
    public static final ExecutableEnum AGGREGATEUPDATEITEMS_ENUM = new ExecutableEnum(9, "AGGREGATEUPDATEITEMS", "Mass Update",
        "trigo_content.executables.AggregateUpdateItems");

    /** A feed: fetches its file from its data source and loads it (or loads the document given as doc_store_path). */
    public static final ExecutableEnum FEED_ENUM = new ExecutableEnum(7, "FEED", "Import",
        "trigo_connectivity.common.FeedExecutable");
    /** Imports the environment of a company from a zip of the document store (doc_store_path). */
    public static final ExecutableEnum IMPORTCOMPANYENV_ENUM = new ExecutableEnum(8, "IMPORTCOMPANYENV", "Import company environment",
        "trigo_connectivity.common.ImportEnvExecutable");

    /** An export of a catalog to a file (a syndication): the job's parameter syn_id names it. */
    public static final ExecutableEnum SYNDICATION_ENUM = new ExecutableEnum(20, "SYNDICATION", "Export",
        "trigo_connectivity.common.DbToMkt");
    /** An export of a catalog into a catalog: the job's parameter cce_id names it. */
    public static final ExecutableEnum CATALOG_TO_CATALOG_EXPORT_ENUM = new ExecutableEnum(21, "CATALOG_TO_CATALOG_EXPORT",
        "Catalog to catalog export", "trigo_content.common.CatalogToCatalogExportExecutable");

    /**
     * This array is in declaration order, not num order: 9 comes before 7 and 8. getEnumFromDbName
     * and dbNames see only the constants listed here, so a new kind of job goes here as well.
     */
    private static final ExecutableEnum[] ALL = {SCRIPT_ENUM, REPORT_ENUM, CATALOG_DELETE_ENUM, ROLLBACK_ENUM, CTR_DELETE_ENUM,
        CTR_ROLLBACK_ENUM, CCMUPDATEITEMS_ENUM, AGGREGATEUPDATEITEMS_ENUM, FEED_ENUM, IMPORTCOMPANYENV_ENUM, SYNDICATION_ENUM, CATALOG_TO_CATALOG_EXPORT_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    /** The class that runs the jobs of this kind. */
    public final String executableClass;

    /**
     * Used nums are 0 to 9 and 20 to 21. A new kind takes a num no other constant uses, along with
     * its executable class.
     */
    private ExecutableEnum(int num, String db, String str, String executableClass) {
        super(num, db, str);
        this.executableClass = executableClass;
    }

    public static ExecutableEnum getEnumFromDbName(String db) {
        return (ExecutableEnum) fromDbName(ALL, db);
    }
}
