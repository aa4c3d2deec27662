package trigo_connectivity.common;

import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenQueMquQueue;
import austin.gendb.GenQueMquQueueTable;
import austin.gendb.GenQueMsdMessageDefinition;
import austin.gendb.GenQueMsdMessageDefinitionTable;
import austin.gendb.GenQueMsgMessage;
import austin.gendb.GenQueMsgMessageTable;
import austin.gendb.GenTable;
import austin.enum_.gen.MsgQueueProtocolEnum;
import austin.enum_.gen.ScriptContextEnum;
import austin.util.StringUtils;
import austin.web.webobjects.controls.DateInputCtrl;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import trigo_connectivity.interfaces.IMsgQueue;

/**
 * The message queues of the user's company: creates and changes them, and receives the messages
 * posted to them. A received message is kept in the document store under
 * /archives/queues/<queue id>/, and so is the acknowledgement sent back: the output of the queue's
 * script, run on the message as it arrives, or a plain receipt when the queue has no script.
 */
public class QueueManager {

    public static final String ARCHIVE_DIR = "/archives/queues/";

    /** The type of a message posted without one. */
    public static final String DEFAULT_MESSAGE_TYPE = "DEFAULT";

    private final AustinContext ctx;

    public QueueManager(AustinContext ctx) {
        this.ctx = ctx;
    }

    public IMsgQueue createMsgQueue(String name, String desc, MsgQueueProtocolEnum protocol, String syncScriptPath)
            throws AustinException {
        GenQueMquQueue q = new GenQueMquQueue();
        q.setCompanyId(ctx.getCompanyId());
        try {
            q.setQueueId(GenTable.nextId(ctx));
            fill(ctx, q, name, desc, protocol, syncScriptPath);
            GenQueMquQueueTable.insert(ctx, q);
        } catch (AustinException e) {
            throw e;
        } catch (Exception e) {
            throw new AustinException("Queue " + name + " could not be created: " + e.getMessage(), e);
        }
        return new MsgQueue(q);
    }

    /** Changes a queue; without an id, the queue of that name. */
    public void updateMsgQueue(int queueId, String name, String desc, MsgQueueProtocolEnum protocol, String syncScriptPath)
            throws AustinException {
        try {
            GenQueMquQueue q = queueId == GenQueMquQueueTable.QUEUE_ID_DEFAULT_VALUE
                ? GenQueMquQueueTable.getByCompanyAndName(ctx, ctx.getCompanyId(), name)
                : GenQueMquQueueTable.getByCompanyAndId(ctx, ctx.getCompanyId(), queueId);
            if (q == null) throw new AustinException("Queue " + name + " not found");
            fill(ctx, q, name, desc, protocol, syncScriptPath);
            GenQueMquQueueTable.update(ctx, q);
        } catch (AustinException e) {
            throw e;
        } catch (Exception e) {
            throw new AustinException("Queue " + name + " could not be saved: " + e.getMessage(), e);
        }
    }

    private static void fill(AustinContext ctx, GenQueMquQueue q, String name, String desc, MsgQueueProtocolEnum protocol,
            String script) throws Exception {
        if (protocol == null) throw new AustinException("Unknown protocol");
        GenQueMquQueue same = GenQueMquQueueTable.getByCompanyAndName(ctx, q.getCompanyId(), name);
        if (same != null && same.getQueueId() != q.getQueueId()) throw new AustinException("A queue named " + name + " exists");
        q.setName(name);
        q.setDesc(desc);
        q.setProtocol(protocol.db);
        q.setSyncScriptPath(script);
    }

    /** The queue of the user's company with this id, or null. */
    public IMsgQueue getMsgQueueById(int queueId) throws Exception {
        GenQueMquQueue q = GenQueMquQueueTable.getByCompanyAndId(ctx, ctx.getCompanyId(), queueId);
        return q == null ? null : new MsgQueue(q);
    }

    /** The queue of the user's company with this name, or null. */
    public IMsgQueue getMsgQueueByName(String name) throws Exception {
        GenQueMquQueue q = GenQueMquQueueTable.getByCompanyAndName(ctx, ctx.getCompanyId(), name);
        return q == null ? null : new MsgQueue(q);
    }

    /**
     * Keeps a message that arrived on a queue, with its type (made on its first message), runs the
     * queue's script on it and keeps the acknowledgement; returns the acknowledgement. A failing
     * script leaves the message kept, still to be processed, with the error as its acknowledgement.
     */
    public String receiveMessage(IMsgQueue queue, String type, String content, HttpServletRequest request) throws Exception {
        GenQueMsdMessageDefinition def = GenQueMsdMessageDefinitionTable.getByQueueAndName(ctx, queue.getId(), type);
        if (def == null) {
            def = new GenQueMsdMessageDefinition();
            def.setTypeId(GenTable.nextId(ctx));
            def.setCompanyId(ctx.getCompanyId());
            def.setQueueId(queue.getId());
            def.setName(type);
            GenQueMsdMessageDefinitionTable.insert(ctx, def);
        }
        GenQueMsgMessage msg = new GenQueMsgMessage();
        msg.setMessageId(GenTable.nextId(ctx));
        msg.setCompanyId(ctx.getCompanyId());
        msg.setQueueId(queue.getId());
        msg.setTypeId(def.getTypeId());
        msg.setArrivalTime(new Date());
        String dir = ARCHIVE_DIR + queue.getId() + "/" + msg.getMessageId();
        msg.setDocPath(dir + "_message");
        msg.setProcessable("TRUE");
        Connectivity.writeDoc(ctx, msg.getDocPath(), content);
        GenQueMsgMessageTable.insert(ctx, msg);

        String ack;
        AustinException failure = null;
        if (queue.getSyncScriptPath().length() == 0) {
            ack = "Message " + msg.getMessageId() + " received by queue " + queue.getName();
        } else {
            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put(ScriptContextEnum.CURRENT_MESSAGE_ENUM.db, new Message(ctx, msg));
            vars.put(ScriptContextEnum.HTTP_REQUEST_ENUM.db, request);
            try {
                ack = Connectivity.runScript(ctx, queue.getSyncScriptPath(), vars);
                msg.setProcessable("FALSE");
            } catch (AustinException e) {
                failure = e;
                ack = e.getMessage();
            }
        }
        msg.setProtocolRspPath(dir + "_response");
        Connectivity.writeDoc(ctx, msg.getProtocolRspPath(), ack);
        GenQueMsgMessageTable.updateProcessed(ctx, msg);
        if (failure != null) throw failure;
        return ack;
    }

    /**
     * The messages of the user's company that arrived between two days (both included; an empty
     * or unreadable day leaves that end open): of the queue with the given id, or of all queues for "".
     */
    public static GenQueMsgMessage[] getMessagesFromQueue(AustinContext ctx, String queueId, String fromDate, String toDate)
            throws Exception {
        return GenQueMsgMessageTable.getByQueueAndArrival(ctx, ctx.getCompanyId(), StringUtils.checkInt(queueId, -1),
            parseDay(fromDate, 0), parseDay(toDate, 1));
    }

    /** The day written in a search field (DateInputCtrl's date-only form), moved on by some days; else null. */
    static Date parseDay(String day, int add) {
        Date d = DateInputCtrl.parseDateOnly(day);
        if (d == null) return null;
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, add);
        return c.getTime();
    }
}
