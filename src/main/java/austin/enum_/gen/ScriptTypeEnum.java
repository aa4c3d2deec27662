package austin.enum_.gen;

import austin.enum_.Enum;

/** The kinds of scripts; the application scripts make the application menu of the main frame. */
public class ScriptTypeEnum extends Enum {

    /**
     * num does not follow declaration order or ALL, and 8 to 13 and 15 belong to no kind. So num
     * is never an index into ALL.
     */
    public static final ScriptTypeEnum TRIGO_APP_ENUM = new ScriptTypeEnum(0, "TRIGO_APP", "Application");
    /** Trigger scripts: a catalog runs them before and after changes of its items (catalog_detail passes 3). */
    public static final ScriptTypeEnum TRIGGER_ENUM = new ScriptTypeEnum(3, "TRIGGER", "Trigger");
    /** Export scripts: they write the file of an export of a catalog from its items as its spec map lays them out. */
    public static final ScriptTypeEnum CATALOG_EXPORT_ENUM = new ScriptTypeEnum(2, "CATALOG_EXPORT", "Catalog export");
    /** Catalog to catalog export scripts: they may change each item an export writes into its destination catalog. */
    public static final ScriptTypeEnum CTG_TO_CTG_EXPORT_ENUM = new ScriptTypeEnum(1, "CTG_TO_CTG_EXPORT", "Catalog to catalog export");
    /** Entry build scripts: a catalog runs one on each new item it builds (catalog_detail passes 7). */
    public static final ScriptTypeEnum ENTRY_BUILD_ENUM = new ScriptTypeEnum(7, "ENTRY_BUILD", "Entry build");
    /** Distribution scripts: they deliver a generated file (file) themselves. */
    public static final ScriptTypeEnum DISTRIBUTION_ENUM = new ScriptTypeEnum(17, "DISTRIBUTION", "Distribution");
    /** Scripts a category tree feed runs on the rows of its file. */
    public static final ScriptTypeEnum CATEGORY_TREE_ENUM = new ScriptTypeEnum(14, "CATEGORY_TREE", "Hierarchy import");
    /** A hierarchy's scripts (category_tree_detail passes 4), kept with the hierarchy import scripts. */
    public static final ScriptTypeEnum HIERARCHY_ENUM = new ScriptTypeEnum(4, "HIERARCHY", "Hierarchy");
    /** Report scripts: what they write to out is the output of the reports made of them. */
    public static final ScriptTypeEnum REPORT_ENUM = new ScriptTypeEnum(18, "REPORT", "Report");
    /** Entry preview scripts: what they write to out is the preview of an entry (entry_preview). */
    public static final ScriptTypeEnum ENTRY_PREVIEW_ENUM = new ScriptTypeEnum(5, "ENTRY_PREVIEW", "Entry preview");
    /** Catalog preview scripts: what they write to out is the preview of the items of a catalog (container_preview). */
    public static final ScriptTypeEnum CATALOG_PREVIEW_ENUM = new ScriptTypeEnum(6, "CATALOG_PREVIEW", "Catalog preview");
    /** Mass update scripts: they change the items of a selection they walk through (cat_aggregate_update). */
    public static final ScriptTypeEnum AGGREGATE_UPDATE_ENUM = new ScriptTypeEnum(16, "AGGREGATE_UPDATE", "Mass update");

    /**
     * This order, not the num order, is what dbNames and getStrValues follow. Both walk ALL, so
     * their entries line up index by index.
     */
    private static final ScriptTypeEnum[] ALL = {TRIGO_APP_ENUM, TRIGGER_ENUM, CATALOG_EXPORT_ENUM, CTG_TO_CTG_EXPORT_ENUM, CATEGORY_TREE_ENUM,
        DISTRIBUTION_ENUM, REPORT_ENUM, ENTRY_PREVIEW_ENUM, CATALOG_PREVIEW_ENUM, AGGREGATE_UPDATE_ENUM, ENTRY_BUILD_ENUM, HIERARCHY_ENUM};

    public static final String[] dbNames = dbNames(ALL);

    private ScriptTypeEnum(int num, String db, String str) {
        super(num, db, str);
    }

    public static ScriptTypeEnum getEnumFromDbName(String db) {
        return (ScriptTypeEnum) fromDbName(ALL, db);
    }

    public static String[] getDbNames() {
        return dbNames;
    }

    /** The texts of the kinds, in the order of getDbNames. */
    public static String[] getStrValues(austin.context.AustinContext ctx) {
        // One text for each constant, the same length as ALL; the texts depend on ctx.
        String[] values = new String[ALL.length];
        for (int i = 0; i < ALL.length; i++) values[i] = ALL[i].toString(ctx);
        return values;
    }

    /** The kind of this number, or null. */
    public static ScriptTypeEnum getEnumFromNum(int num) {
        // A linear scan, because num values have gaps and are out of order; a number no kind
        // carries gives null.
        for (ScriptTypeEnum e : ALL) {
            if (e.num == num) return e;
        }
        return null;
    }
}
