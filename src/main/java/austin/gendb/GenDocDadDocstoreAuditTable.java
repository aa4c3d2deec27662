/*
 * Static access to tdoc_dad_docstore_audit through the single shared INSTANCE. New accesses are
 * appended with insert, and getByDocPath reads a document's trail.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenDocDadDocstoreAuditTable extends GenTable {

    private static final GenDocDadDocstoreAuditTable INSTANCE = new GenDocDadDocstoreAuditTable();

    private GenDocDadDocstoreAuditTable() {
        super("tdoc_dad_docstore_audit", GenDocDadDocstoreAudit.class);
    }

    public static GenDocDadDocstoreAuditTable inst() {
        return INSTANCE;
    }

    public static int insert(AustinContext ctx, GenDocDadDocstoreAudit audit) throws Exception {
        return INSTANCE.insertBean(ctx, audit);
    }

    /** The audit trail of a document in a company, newest first. */
    public static GenDocDadDocstoreAudit[] getByDocPath(AustinContext ctx, int cmpId, String path) throws Exception {
        // The trailing dad_id desc breaks ties between accesses stamped with the same date, so
        // rows with equal times still come out in a fixed order.
        return (GenDocDadDocstoreAudit[]) INSTANCE.select(ctx, "dad_cmp_id = ? and dad_doc_path = ? order by dad_date desc, dad_id desc",
            cmpId, path);
    }
}
