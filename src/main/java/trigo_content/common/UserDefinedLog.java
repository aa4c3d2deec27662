package trigo_content.common;

import austin.context.AustinContext;
import austin.enum_.gen.ContainerTypeEnum;
import austin.enum_.gen.EntryTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgUdlUserDefinedLog;
import austin.gendb.GenCtgUdlUserDefinedLogTable;
import austin.gendb.GenCtgUleUserLogEntry;
import austin.gendb.GenCtgUleUserLogEntryTable;
import austin.gendb.GenTable;
import austin.util.StringUtils;

import java.util.Date;

/**
 * A log a user keeps on a catalog or a hierarchy (its container): dated entries of text on its items
 * or categories, written from an entry's page (or by a script). A running log keeps every entry
 * written; another keeps only the latest entry on each item or category. Names are unique within
 * a container.
 */
public class UserDefinedLog extends GenCtgUdlUserDefinedLog {

    private final AustinContext ctx;

    /** A new log of a container (ContainerTypeEnum number, id). */
    public UserDefinedLog(AustinContext ctx, String name, int containerId, int containerType, String description, boolean runningLog) {
        this.ctx = ctx;
        setCompanyId(ctx.getCompanyId());
        setName(name);
        setContainerId(containerId);
        // containerType is an index into ContainerTypeEnum.dbNames, and the row stores the db
        // name.
        setContainerType(ContainerTypeEnum.dbNames[containerType]);
        setDescription(description);
        setRunningLog(runningLog);
    }

    private UserDefinedLog(AustinContext ctx, GenCtgUdlUserDefinedLog row) {
        this.ctx = ctx;
        GenCtgUdlUserDefinedLogTable.inst().copy(row, this);
    }

    /** The log of the company with the id; an AustinException if there is none. */
    public static UserDefinedLog getLogById(AustinContext ctx, int id) throws Exception {
        GenCtgUdlUserDefinedLog row = GenCtgUdlUserDefinedLogTable.getById(ctx, ctx.getCompanyId(), id);
        if (row == null) throw new AustinException("There is no user defined log " + id);
        return new UserDefinedLog(ctx, row);
    }

    /** The logs of a container (ContainerTypeEnum name), by name. */
    public static UserDefinedLog[] getLogByContainerIdContainerType(AustinContext ctx, int containerId, String containerType) throws Exception {
        GenCtgUdlUserDefinedLog[] rows = GenCtgUdlUserDefinedLogTable.getByContainer(ctx, ctx.getCompanyId(), containerId, containerType);
        UserDefinedLog[] logs = new UserDefinedLog[rows.length];
        for (int i = 0; i < rows.length; i++) logs[i] = new UserDefinedLog(ctx, rows[i]);
        return logs;
    }

    /**
     * Deletes the logs of a deleted container with their entries, the entries of other logs on its
     * items or categories, and its processor runs.
     */
    public static void deleteByContainer(AustinContext ctx, int containerId, ContainerTypeEnum containerType) throws Exception {
        // Each log goes through toDb(1), so its entries go with it before the entries of other
        // logs on the container are deleted.
        for (UserDefinedLog log : getLogByContainerIdContainerType(ctx, containerId, containerType.db)) log.toDb(1);
        GenCtgUleUserLogEntryTable.deleteByContainer(ctx, containerId, containerType.db);
        austin.gendb.GenCtgEprEntryProcessorRunTable.deleteByContainer(ctx, containerId, containerType.db);
    }

    /** Writes the log: 0 adds it, 1 deletes it with its entries, 2 saves its changes. */
    public void toDb(int mode) throws Exception {
        if (mode == 1) {
            GenCtgUleUserLogEntryTable.deleteByLogId(ctx, getId());
            GenCtgUdlUserDefinedLogTable.delete(ctx, getId());
            return;
        }
        if (StringUtils.isEmpty(getName())) throw new AustinException("A user defined log needs a name.");
        for (UserDefinedLog other : getLogByContainerIdContainerType(ctx, getContainerId(), getContainerType())) {
            // On add, any log of the container with the name conflicts. On a save, only a log with
            // another id does. Names are compared case-sensitively.
            if (other.getName().equals(getName()) && (mode == 0 || other.getId() != getId())) {
                throw new AustinException("There is already a user defined log named " + getName() + " here.");
            }
        }
        if (mode == 0) {
            // The id is taken only when the log is added, and a save keeps it.
            setId(GenTable.nextId(ctx));
            GenCtgUdlUserDefinedLogTable.insert(ctx, this);
        } else {
            GenCtgUdlUserDefinedLogTable.update(ctx, this);
        }
    }

    public String getContainerTypeStr() {
        return ContainerTypeEnum.getEnumFromDbName(getContainerType()).toString(ctx);
    }

    public String getContainerNameById() throws Exception {
        // Any container that is not a catalog is taken as a hierarchy.
        return ContainerTypeEnum.CATALOG_ENUM.db.equals(getContainerType()) ? ctx.getCatalogMgr().getCatalogNameById(getContainerId())
            : ctx.getCatalogMgr().getCategoryTreeNameById(getContainerId());
    }

    /** A new id for an entry of a log. */
    public int getLogEntrySequence() throws Exception {
        return GenTable.nextId(ctx);
    }

    /** Writes an entry into the log; unless the log is running, it replaces the earlier entries on its item or category. */
    public void insertLogEntry(GenCtgUleUserLogEntry entry) throws Exception {
        // The entry is bound to this log, whatever log id it held before.
        entry.setLogId(getId());
        // When the log is not running, at most one entry is left on each item or category.
        if (!getRunningLog()) GenCtgUleUserLogEntryTable.deleteByEntry(ctx, getId(), entry.getEntryType(), entry.getEntryId());
        GenCtgUleUserLogEntryTable.insert(ctx, entry);
    }

    public void deleteLogEntryById(int logEntryId) throws Exception {
        // The delete counts the rows removed, so 0 means this log has no entry with that id.
        if (GenCtgUleUserLogEntryTable.delete(ctx, getId(), logEntryId) == 0) {
            throw new AustinException("The log " + getName() + " has no entry " + logEntryId);
        }
    }

    /** The entries of the log, the latest first. */
    public GenCtgUleUserLogEntry[] getLogEntries() throws Exception {
        return GenCtgUleUserLogEntryTable.getByLogId(ctx, getId());
    }

    /** The entries of the log on an item or category (EntryTypeEnum number, id), the latest first. */
    public GenCtgUleUserLogEntry[] getLogEntryByEntryTypeEntryId(int entryType, int entryId) throws Exception {
        return GenCtgUleUserLogEntryTable.getByEntry(ctx, getId(), EntryTypeEnum.dbNames[entryType], entryId);
    }

    /**
     * The items of the log's catalog with an entry in the log between two days (the whole of both
     * included).
     */
    public ItemDataSource getEntrySetForPeriod(Date from, Date to) throws Exception {
        // 24 × 3,600,000 = 86,400,000 ms, one day. The bound below is exclusive, so with to at
        // midnight every entry of that whole day is included.
        Date end = new Date(to.getTime() + 24L * 3600000L);
        // The container id is taken as a catalog's, and only entries on items count.
        return new ItemDataSource(ctx, new Selection.Dynamic(ctx, ctx.getCatalogMgr().getCatalogById(getContainerId()), getName(),
            "itm.itm_id in (select ule_entry_id from tctg_ule_user_log_entry where ule_log_id = " + getId() + " and ule_entry_type = '"
            + EntryTypeEnum.ITEM_ENUM.db + "' and ule_date >= timestamp '" + ctx.getDateContext().formatDateForDB(from)
            + "' and ule_date < timestamp '" + ctx.getDateContext().formatDateForDB(end) + "')"));
    }

    /** The number of items of getEntrySetForPeriod. */
    public int getEntryCountForPeriod(Date from, Date to) throws Exception {
        // The count builds the whole data source first.
        return getEntrySetForPeriod(from, to).size();
    }
}
