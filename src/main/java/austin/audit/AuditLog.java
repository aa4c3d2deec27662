package austin.audit;

import austin.context.AustinContext;
import austin.gendb.GenAudAloAuditLog;
import austin.gendb.GenAudAloAuditLogTable;
import austin.gendb.GenTable;
import austin.util.Checks;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The audit log: every event the event processor takes off the queue is kept here, with its
 * company, the user who raised it, its time and its message.
 */
public class AuditLog {

    private final GenAudAloAuditLog row;

    public AuditLog(GenAudAloAuditLog row) {
        this.row = row;
    }

    public int getId() { return row.getId(); }
    public int getCmpId() { return row.getCmpId(); }
    public int getUserId() { return row.getUserId(); }
    public String getEventName() { return row.getEventName(); }
    /** The time of the event as the database writes it (2026-01-31 13:45:00.0). */
    public String getTimestamp() { return new java.sql.Timestamp(row.getTimestamp().getTime()).toString(); }
    public String getDescription() { return row.getDescription(); }

    /** Writes an entry; returns its id. */
    public static int log(AustinContext ctx, int cmpId, int userId, String eventName, Date timestamp, String description)
            throws Exception {
        GenAudAloAuditLog row = new GenAudAloAuditLog();
        // The id is taken before the insert, so it is returned without reading the row back.
        row.setId(GenTable.nextId(ctx));
        row.setCmpId(cmpId);
        row.setUserId(userId);
        row.setEventName(eventName);
        row.setTimestamp(timestamp);
        row.setDescription(description);
        GenAudAloAuditLogTable.insert(ctx, row);
        return row.getId();
    }

    /**
     * The entries of a company from the day of dateFrom to the day of dateTo (both whole), oldest
     * first; of one user unless userId is not a valid id, of the given events unless eventNames is
     * null.
     */
    public static AuditLog[] getAuditLogs(AustinContext ctx, int cmpId, int userId, String[] eventNames, Date dateFrom,
            Date dateTo) throws Exception {
        // Half-open range: the end bound is the day after dateTo, so entries of dateTo count but
        // none of the next day.
        StringBuffer where = new StringBuffer("alo_cmp_id = ? and alo_timestamp >= ? and alo_timestamp < ?");
        List<Object> params = new ArrayList<Object>();
        params.add(cmpId);
        params.add(dateFrom);
        // Adds 24 hours, so dates are taken as midnights: a dateTo of 31 Jan 00:00 bounds at 1 Feb
        // 00:00.
        params.add(new Date(dateTo.getTime() + 24L * 3600 * 1000));
        if (Checks.isUserIdValid(userId)) {
            where.append(" and alo_user_id = ?");
            params.add(userId);
        }
        if (eventNames != null) {
            where.append(" and alo_event_name in (''");
            for (String name : eventNames) {
                where.append(", ?");
                params.add(name);
            }
            where.append(")");
        }
        // alo_id orders entries of the same time, so the order is stable.
        GenAudAloAuditLog[] rows = GenAudAloAuditLogTable.getWhere(ctx, where + " order by alo_timestamp, alo_id",
            params.toArray());
        AuditLog[] logs = new AuditLog[rows.length];
        for (int i = 0; i < rows.length; i++) logs[i] = new AuditLog(rows[i]);
        return logs;
    }
}
