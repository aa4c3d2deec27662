package austin.gendb;

import austin.context.AustinContext;
import austin.db.Query;

/**
 * The reads and writes shared by the versioned tables of a hierarchy's parts (cta, cat, chi, caa):
 * a row is valid at the versions from its version_id to its next_version_id, both included; the
 * current rows have next_version_id CURRENT. A row replaced at version v ends at v - 1.
 */
public abstract class GenCtgCtrPartTable extends GenTable {

    /**
     * Marks a row with no end yet. Real versions must stay below this value, or current rows would
     * fail the next_version_id >= ? test.
     */
    public static final int CURRENT = 999999999;

    protected final String p;

    protected GenCtgCtrPartTable(String table, Class<?> beanClass) {
        super(table, beanClass);
        // The column prefix is the second part of the table name. For example,
        // "tctg_chi_category_hierarchy" gives "chi".
        p = table.split("_")[1];
    }

    /** The condition of the rows valid at a version. */
    protected String valid() {
        return p + "_version_id <= ? and " + p + "_next_version_id >= ?";
    }

    /** The rows of a hierarchy valid at a version, ordered by the given columns. */
    protected Object byTree(AustinContext ctx, int treeId, int version, String orderBy) throws Exception {
        // version is bound twice, once for each placeholder in valid().
        return select(ctx, p + "_cat_tree_id = ? and " + valid() + " order by " + orderBy, treeId, version, version);
    }

    /** Ends the current rows of a hierarchy that match a condition (with its parameters) at a new version. */
    public int endVersion(AustinContext ctx, int treeId, int version, String where, Object... params) throws Exception {
        // The placeholders are filled in this order: the new end, the tree, CURRENT, then the
        // caller's where parameters. Ending at version 5 binds {4, treeId, 999999999, ...}.
        Object[] all = new Object[params.length + 3];
        all[0] = version - 1;
        all[1] = treeId;
        all[2] = CURRENT;
        System.arraycopy(params, 0, all, 3, params.length);
        return new Query(ctx, "update " + getTableName() + " set " + p + "_next_version_id = ? where " + p + "_cat_tree_id = ? and "
            + p + "_next_version_id = ?" + (where == null ? "" : " and " + where), all).executeUpdate();
    }

    /** Makes the rows of a hierarchy valid at a version its current rows: the later ones go. */
    public void rollback(AustinContext ctx, int treeId, int version) throws Exception {
        // The delete must come first. Once rows started after the version are gone, the update
        // reopens only rows that were valid at it. For example, a rollback to 3 drops rows started
        // at 4 and reopens a row that ended at 3.
        delete(ctx, p + "_cat_tree_id = ? and " + p + "_version_id > ?", treeId, version);
        new Query(ctx, "update " + getTableName() + " set " + p + "_next_version_id = ? where " + p + "_cat_tree_id = ? and "
            + p + "_next_version_id >= ?", new Object[] {CURRENT, treeId, version}).executeUpdate();
    }

    public int deleteByTree(AustinContext ctx, int treeId) throws Exception {
        return delete(ctx, p + "_cat_tree_id = ?", treeId);
    }

    public int insert(AustinContext ctx, Object bean) throws Exception {
        return insertBean(ctx, bean);
    }
}
