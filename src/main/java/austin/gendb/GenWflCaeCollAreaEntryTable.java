/*
 * Reads and writes twfl_cae_coll_area_entry, where one entry may have a row for each step. Reads
 * filter by area together with either entry or source entry. The single-row writes match on area,
 * entry and step path, while the two bulk deletes clear an entry's rows in every step or a whole
 * area.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenWflCaeCollAreaEntryTable extends GenTable {

    private static final GenWflCaeCollAreaEntryTable INSTANCE = new GenWflCaeCollAreaEntryTable();

    private GenWflCaeCollAreaEntryTable() {
        super("twfl_cae_coll_area_entry", GenWflCaeCollAreaEntry.class);
    }

    public static GenWflCaeCollAreaEntryTable inst() {
        return INSTANCE;
    }

    /** The entries of a collaboration area, in the order they came in. */
    public static GenWflCaeCollAreaEntry[] getByColArea(AustinContext ctx, int colAreaId) throws Exception {
        return (GenWflCaeCollAreaEntry[]) INSTANCE.select(ctx, "cae_col_area_id = ? order by cae_entered, cae_entry_id", colAreaId);
    }

    /** Where an entry of a collaboration area is (one row per step it is in). */
    public static GenWflCaeCollAreaEntry[] getByEntry(AustinContext ctx, int colAreaId, int entryId) throws Exception {
        return (GenWflCaeCollAreaEntry[]) INSTANCE.select(ctx, "cae_col_area_id = ? and cae_entry_id = ?", colAreaId, entryId);
    }

    /** The rows of the copy of a source entry in a collaboration area. */
    public static GenWflCaeCollAreaEntry[] getBySrcEntry(AustinContext ctx, int colAreaId, int srcEntryId) throws Exception {
        return (GenWflCaeCollAreaEntry[]) INSTANCE.select(ctx, "cae_col_area_id = ? and cae_src_entry_id = ?", colAreaId, srcEntryId);
    }

    public static int insert(AustinContext ctx, GenWflCaeCollAreaEntry e) throws Exception {
        return INSTANCE.insertBean(ctx, e);
    }

    /**
     * The set list carries the bean's new step path while the where clause matches oldStepPath, so
     * an entry moves between steps in place. For example, moving entry 7 from step A to step B
     * means setting stepPath to B and passing A. Returns 0 if no row had the old path.
     */
    public static int update(AustinContext ctx, GenWflCaeCollAreaEntry e, String oldStepPath) throws Exception {
        return INSTANCE.updateBean(ctx, e, "cae_col_area_id = ? and cae_entry_id = ? and cae_step_path = ?", e.getColAreaId(),
            e.getEntryId(), oldStepPath);
    }

    public static int delete(AustinContext ctx, int colAreaId, int entryId, String stepPath) throws Exception {
        return INSTANCE.delete(ctx, "cae_col_area_id = ? and cae_entry_id = ? and cae_step_path = ?", colAreaId, entryId, stepPath);
    }

    /**
     * Removes every step row of the entry.
     */
    public static int deleteEntry(AustinContext ctx, int colAreaId, int entryId) throws Exception {
        return INSTANCE.delete(ctx, "cae_col_area_id = ? and cae_entry_id = ?", colAreaId, entryId);
    }

    /**
     * Clears all entries of the area.
     */
    public static int deleteByColArea(AustinContext ctx, int colAreaId) throws Exception {
        return INSTANCE.delete(ctx, "cae_col_area_id = ?", colAreaId);
    }
}
