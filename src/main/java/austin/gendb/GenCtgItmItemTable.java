package austin.gendb;

import austin.context.AustinContext;

/** The items of the catalogs, in versions: rows of tctg_itm_item. */
public class GenCtgItmItemTable extends GenTable {

    private static final GenCtgItmItemTable INSTANCE = new GenCtgItmItemTable();

    /** The next_version_id of current rows. */
    public static final int CURRENT = 999999999;

    private GenCtgItmItemTable() {
        super("tctg_itm_item", GenCtgItmItem.class);
    }

    public static GenCtgItmItemTable inst() {
        return INSTANCE;
    }

    /** The row of an item valid at a version of its catalog, or null. */
    public static GenCtgItmItem getById(AustinContext ctx, int catalogId, int itemId, int versionId) throws Exception {
        // Both ends of the range include the version: a row from 4 to 9 is read for versions 4
        // through 9.
        return (GenCtgItmItem) INSTANCE.selectOne(ctx, "itm_container_id = ? and itm_id = ? and itm_version_id <= ?"
            + " and itm_next_version_id >= ?", catalogId, itemId, versionId, versionId);
    }

    /**
     * The latest row of an item written at or before a version whose next version is at least
     * nextVersionId (any for -1): whether the item was ever in the catalog up to that version.
     */
    public static GenCtgItmItem getByIdCtgVersion(AustinContext ctx, int companyId, int catalogId, int itemId, int versionId,
            int nextVersionId) throws Exception {
        // With nextVersionId equal to versionId, only rows that span that version qualify; a lower
        // nextVersionId also lets rows through that were closed earlier. Newest first puts the
        // latest of them on top.
        return (GenCtgItmItem) INSTANCE.selectOne(ctx, "itm_company_id = ? and itm_container_id = ? and itm_id = ?"
            + " and itm_version_id <= ? and itm_next_version_id >= ? order by itm_version_id desc", companyId, catalogId, itemId,
            versionId, nextVersionId);
    }

    /** The current row of the item of a primary key, or null. */
    public static GenCtgItmItem getByPrimaryKey(AustinContext ctx, int catalogId, String primaryKey, int versionId) throws Exception {
        // The row read is the one whose range holds versionId; a version within the open range, up
        // to CURRENT, gives the current row.
        return (GenCtgItmItem) INSTANCE.selectOne(ctx, "itm_container_id = ? and itm_primary_key = ? and itm_version_id <= ?"
            + " and itm_next_version_id >= ?", catalogId, primaryKey, versionId, versionId);
    }

    public static int insert(AustinContext ctx, GenCtgItmItem row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }
}
