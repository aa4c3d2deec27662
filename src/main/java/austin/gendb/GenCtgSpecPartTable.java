package austin.gendb;

import austin.context.AustinContext;

/**
 * The reads and writes shared by the versioned tables of a spec's parts (spa, nod, noa, noh): the
 * rows of a spec valid at a version, ending the current rows at a new version, and removal.
 */
public abstract class GenCtgSpecPartTable extends GenTable {

    /** The next_version_id of the rows of the current version. */
    public static final int CURRENT = 999999999;

    private final String p;

    protected GenCtgSpecPartTable(String table, Class<?> beanClass) {
        super(table, beanClass);
        // The prefix is the second part of the table name: tctg_spa_spec_attribute gives spa, so
        // the columns read spa_spec_id and so on. A table name with no underscore would throw
        // here.
        p = table.split("_")[1];
    }

    /** The rows of a spec valid at a version (CURRENT for the current rows), ordered by the given columns. */
    protected Object bySpec(AustinContext ctx, int specId, int version, String orderBy) throws Exception {
        // At CURRENT or above, only the open rows match. Below it, version 5 picks a row running
        // from 3 to 7, not one running from 7 to CURRENT.
        if (version >= CURRENT) {
            return select(ctx, p + "_spec_id = ? and " + p + "_next_version_id = ? order by " + orderBy, specId, CURRENT);
        }
        return select(ctx, p + "_spec_id = ? and " + p + "_version_id <= ? and " + p + "_next_version_id > ? order by " + orderBy,
            specId, version, version);
    }

    /** Ends the current rows of a spec at a version: they stay as its history. */
    public int endVersion(AustinContext ctx, int specId, int version) throws Exception {
        // This closes every open row of the spec, so it must run before the new version's rows are
        // inserted, or they would be closed too. Ending at 8 turns a 3-to-CURRENT row into 3-to-8.
        return new austin.db.Query(ctx, "update " + getTableName() + " set " + p + "_next_version_id = ? where "
            + p + "_spec_id = ? and " + p + "_next_version_id = ?", new Object[] {version, specId, CURRENT}).executeUpdate();
    }

    public int deleteBySpec(AustinContext ctx, int specId) throws Exception {
        return delete(ctx, p + "_spec_id = ?", specId);
    }

    public int insert(AustinContext ctx, Object bean) throws Exception {
        return insertBean(ctx, bean);
    }
}
