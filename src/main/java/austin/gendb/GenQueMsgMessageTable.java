package austin.gendb;

import austin.context.AustinContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GenQueMsgMessageTable extends GenTable {

    private static final GenQueMsgMessageTable INSTANCE = new GenQueMsgMessageTable();

    private GenQueMsgMessageTable() {
        super("tque_msg_message", GenQueMsgMessage.class);
    }

    public static GenQueMsgMessageTable inst() {
        return INSTANCE;
    }

    public static GenQueMsgMessage getByCompanyAndId(AustinContext ctx, int companyId, int messageId) throws Exception {
        return (GenQueMsgMessage) INSTANCE.selectOne(ctx, "msg_company_id = ? and msg_message_id = ?", companyId, messageId);
    }

    /**
     * The messages of a company that arrived in [from, to), newest first: of one queue, or of all
     * its queues when queueId is -1; a null date leaves that end open.
     */
    public static GenQueMsgMessage[] getByQueueAndArrival(AustinContext ctx, int companyId, int queueId, Date from, Date to)
            throws Exception {
        // Parameters are added in the same order as their placeholders are appended. Changing one
        // order without the other shifts the values.
        StringBuffer where = new StringBuffer("msg_company_id = ?");
        List<Object> params = new ArrayList<Object>();
        params.add(companyId);
        // -1 stands for every queue of the company, so the queue condition is left out.
        if (queueId != -1) {
            where.append(" and msg_queue_id = ?");
            params.add(queueId);
        }
        // The from bound is inclusive and the to bound exclusive, so back-to-back ranges never
        // share a message.
        if (from != null) {
            where.append(" and msg_arrival_time >= ?");
            params.add(from);
        }
        if (to != null) {
            where.append(" and msg_arrival_time < ?");
            params.add(to);
        }
        where.append(" order by msg_arrival_time desc, msg_message_id desc");
        return (GenQueMsgMessage[]) INSTANCE.select(ctx, where.toString(), params.toArray());
    }

    public static int insert(AustinContext ctx, GenQueMsgMessage msg) throws Exception {
        return INSTANCE.insertBean(ctx, msg);
    }

    /** Saves the processing state of a message (its processable flag and acknowledgement). */
    public static int updateProcessed(AustinContext ctx, GenQueMsgMessage msg) throws Exception {
        // Matched by message id alone, without the company.
        return INSTANCE.updateBean(ctx, msg, "msg_message_id = ?", msg.getMessageId());
    }
}
