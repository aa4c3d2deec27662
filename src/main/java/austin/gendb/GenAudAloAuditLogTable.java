/*
 * Gives static access to the taud_alo_audit_log table through one shared GenTable instance bound
 * to GenAudAloAuditLog. insert adds an entry, getById reads one entry by id, and getWhere runs a
 * filter the caller supplies.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenAudAloAuditLogTable extends GenTable {

    private static final GenAudAloAuditLogTable INSTANCE = new GenAudAloAuditLogTable();

    private GenAudAloAuditLogTable() {
        super("taud_alo_audit_log", GenAudAloAuditLog.class);
    }

    public static GenAudAloAuditLogTable inst() {
        return INSTANCE;
    }

    public static int insert(AustinContext ctx, GenAudAloAuditLog log) throws Exception {
        return INSTANCE.insertBean(ctx, log);
    }

    public static GenAudAloAuditLog getById(AustinContext ctx, int id) throws Exception {
        return (GenAudAloAuditLog) INSTANCE.selectOne(ctx, "alo_id = ?", id);
    }

    /** The entries matching a where clause with its ? parameters. */
    public static GenAudAloAuditLog[] getWhere(AustinContext ctx, String where, Object[] params) throws Exception {
        // The where clause is passed on as given, so its ? marks must match params in count and
        // order.
        return (GenAudAloAuditLog[]) INSTANCE.select(ctx, where, params);
    }
}
