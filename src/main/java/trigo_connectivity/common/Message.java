package trigo_connectivity.common;

import austin.context.AustinContext;
import austin.gendb.GenQueMquQueueTable;
import austin.gendb.GenQueMsdMessageDefinitionTable;
import austin.gendb.GenQueMsgMessage;

import java.util.Date;

/** A message received by a queue, as the scripts see it: its queue, type, arrival and content. */
public class Message {

    private final AustinContext ctx;
    private final GenQueMsgMessage msg;

    public Message(AustinContext ctx, GenQueMsgMessage msg) {
        this.ctx = ctx;
        this.msg = msg;
    }

    public int getId() {
        return msg.getMessageId();
    }

    public Date getArrivalTime() {
        return msg.getArrivalTime();
    }

    public String getQueueName() throws Exception {
        // Each call reads the queue's row again; nothing is cached here.
        return GenQueMquQueueTable.getByCompanyAndId(ctx, msg.getCompanyId(), msg.getQueueId()).getName();
    }

    /** The name of the message's type. */
    public String getType() throws Exception {
        // The type is looked up by the message's company and type id.
        return GenQueMsdMessageDefinitionTable.getById(ctx, msg.getCompanyId(), msg.getTypeId()).getName();
    }

    public String getContent() throws Exception {
        // The content is read from the document the message row points to, not from the row
        // itself.
        return Connectivity.readDoc(ctx, msg.getDocPath());
    }
}
