/*
 * Lists, finds, inserts, updates and deletes a company's message queues in tque_mqu_queue through
 * one shared table instance. The lookups and the delete take the company together with the queue
 * id or name. The update keys on the queue id alone. The constants name default field values: -1
 * for the id, "HTTP" for the protocol and empty texts for the rest.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenQueMquQueueTable extends GenTable {

    public static final int QUEUE_ID_DEFAULT_VALUE = -1;
    public static final String NAME_DEFAULT_VALUE = "";
    public static final String DESC_DEFAULT_VALUE = "";
    public static final String PROTOCOL_DEFAULT_VALUE = "HTTP";
    public static final String SYNC_SCRIPT_PATH_DEFAULT_VALUE = "";

    private static final GenQueMquQueueTable INSTANCE = new GenQueMquQueueTable();

    private GenQueMquQueueTable() {
        super("tque_mqu_queue", GenQueMquQueue.class);
    }

    public static GenQueMquQueueTable inst() {
        return INSTANCE;
    }

    public static GenQueMquQueue[] getByCompany(AustinContext ctx, int companyId) throws Exception {
        // The queues come ordered by name, so a listing keeps the same order from call to call.
        return (GenQueMquQueue[]) INSTANCE.select(ctx, "mqu_company_id = ? order by mqu_name", companyId);
    }

    public static GenQueMquQueue getByCompanyAndId(AustinContext ctx, int companyId, int queueId) throws Exception {
        return (GenQueMquQueue) INSTANCE.selectOne(ctx, "mqu_company_id = ? and mqu_queue_id = ?", companyId, queueId);
    }

    public static GenQueMquQueue getByCompanyAndName(AustinContext ctx, int companyId, String name) throws Exception {
        // The name must match exactly within this one company, so two companies can each have a
        // queue found under the same name.
        return (GenQueMquQueue) INSTANCE.selectOne(ctx, "mqu_company_id = ? and mqu_name = ?", companyId, name);
    }

    public static int insert(AustinContext ctx, GenQueMquQueue queue) throws Exception {
        return INSTANCE.insertBean(ctx, queue);
    }

    public static int update(AustinContext ctx, GenQueMquQueue queue) throws Exception {
        // The where clause holds only the queue id, not the company, so the bean's queueId alone
        // picks the row to write.
        return INSTANCE.updateBean(ctx, queue, "mqu_queue_id = ?", queue.getQueueId());
    }

    /** Deletes a queue of a company; its message types and messages go with it. */
    public static int delByCompanyAndId(AustinContext ctx, int companyId, int queueId) throws Exception {
        // Both conditions must hold, so an id that belongs to another company deletes nothing and
        // the count is 0.
        return INSTANCE.delete(ctx, "mqu_company_id = ? and mqu_queue_id = ?", companyId, queueId);
    }
}
