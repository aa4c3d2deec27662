package austin.gendb;

import austin.context.AustinContext;

/** The entries of the user-defined logs: rows of tctg_ule_user_log_entry. */
public class GenCtgUleUserLogEntryTable extends GenTable {

    private static final GenCtgUleUserLogEntryTable INSTANCE = new GenCtgUleUserLogEntryTable();

    private GenCtgUleUserLogEntryTable() {
        super("tctg_ule_user_log_entry", GenCtgUleUserLogEntry.class);
    }

    /** The entries of a log, the latest first. */
    public static GenCtgUleUserLogEntry[] getByLogId(AustinContext ctx, int logId) throws Exception {
        // The entry id breaks ties between equal dates, so the order is always fixed.
        return (GenCtgUleUserLogEntry[]) INSTANCE.select(ctx, "ule_log_id = ? order by ule_date desc, ule_log_entry_id desc", logId);
    }

    /** The entries of a log on one entry (EntryTypeEnum name, id), the latest first. */
    public static GenCtgUleUserLogEntry[] getByEntry(AustinContext ctx, int logId, String entryType, int entryId) throws Exception {
        return (GenCtgUleUserLogEntry[]) INSTANCE.select(ctx,
            "ule_log_id = ? and ule_entry_type = ? and ule_entry_id = ? order by ule_date desc, ule_log_entry_id desc",
            logId, entryType, entryId);
    }

    public static int insert(AustinContext ctx, GenCtgUleUserLogEntry row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }

    /** Deletes an entry of a log; returns 0 if the log has no such entry. */
    public static int delete(AustinContext ctx, int logId, int logEntryId) throws Exception {
        // The log must match too, so an entry id belonging to another log deletes nothing.
        return INSTANCE.delete(ctx, "ule_log_id = ? and ule_log_entry_id = ?", logId, logEntryId);
    }

    /** Deletes the entries of a log on one entry (EntryTypeEnum name, id). */
    public static int deleteByEntry(AustinContext ctx, int logId, String entryType, int entryId) throws Exception {
        // On a running log this removes the entry's whole history.
        return INSTANCE.delete(ctx, "ule_log_id = ? and ule_entry_type = ? and ule_entry_id = ?", logId, entryType, entryId);
    }

    /** Deletes the entries written on the items or categories of a container (ContainerTypeEnum name). */
    public static int deleteByContainer(AustinContext ctx, int containerId, String containerType) throws Exception {
        // This spans every log, since no log id is given.
        return INSTANCE.delete(ctx, "ule_container_id = ? and ule_container_type = ?", containerId, containerType);
    }

    public static int deleteByLogId(AustinContext ctx, int logId) throws Exception {
        // This removes every entry of the log, whatever its container or entry.
        return INSTANCE.delete(ctx, "ule_log_id = ?", logId);
    }
}
