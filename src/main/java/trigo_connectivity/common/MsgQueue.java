/*
 * Presents a stored queue row as an IMsgQueue, reading each answer from that row whenever it is
 * asked.
 */
package trigo_connectivity.common;

import austin.enum_.gen.MsgQueueProtocolEnum;
import austin.gendb.GenQueMquQueue;
import austin.util.StringUtils;

import trigo_connectivity.interfaces.IMsgQueue;

/** A message queue read from tque_mqu_queue. */
public class MsgQueue implements IMsgQueue {

    private final GenQueMquQueue queue;

    public MsgQueue(GenQueMquQueue queue) {
        this.queue = queue;
    }

    public int getId() { return queue.getQueueId(); }
    public String getName() { return queue.getName(); }
    public String getDesc() { return StringUtils.checkString(queue.getDesc(), ""); }
    public MsgQueueProtocolEnum getProtocol() { return MsgQueueProtocolEnum.getEnumFromDbName(queue.getProtocol()); }
    /**
     * QueueManager.receiveMessage takes an empty path here to mean the queue has no script, and
     * answers with a plain receipt.
     */
    public String getSyncScriptPath() { return StringUtils.checkString(queue.getSyncScriptPath(), ""); }
}
