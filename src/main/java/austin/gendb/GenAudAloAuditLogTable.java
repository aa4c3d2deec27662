package austin.gendb;

import austin.context.AustinContext;

import java.util.Date;

public class GenAudAloAuditLogTable extends GenTable {

    private static final GenAudAloAuditLogTable INSTANCE = new GenAudAloAuditLogTable();

    private GenAudAloAuditLogTable() {
        super("taud_alo_audit_log", GenAudAloAuditLog.class);
    }

    public static GenAudAloAuditLogTable inst() {
        return INSTANCE;
    }

    public static GenAudAloAuditLog getById(AustinContext ctx, int id) throws Exception {
        return (GenAudAloAuditLog) INSTANCE.selectOne(ctx, "alo_id = ?", id);
    }

    /** The events of a company logged between two times, the earliest first. */
    public static GenAudAloAuditLog[] getByCompanyAndTime(AustinContext ctx, int companyId, Date from, Date to) throws Exception {
        return (GenAudAloAuditLog[]) INSTANCE.select(ctx,
            "alo_company_id = ? and alo_timestamp >= ? and alo_timestamp < ? order by alo_timestamp", companyId, from, to);
    }

    public static int insert(AustinContext ctx, GenAudAloAuditLog log) throws Exception {
        return INSTANCE.insertBean(ctx, log);
    }
}
