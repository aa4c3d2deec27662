package austin.gendb;

import java.util.Date;

/**
 * A message received by a queue: a row of tque_msg_message. The message and the acknowledgement
 * sent back are documents of the document store (docPath, protocolRspPath); processable is "TRUE"
 * while the message is still to be processed by its queue's script, "FALSE" once it was.
 */
public class GenQueMsgMessage {

    private int messageId;
    private int companyId;
    private int queueId;
    /**
     * The message type, a typeId of tque_msd_message_definition.
     */
    private int typeId;
    /**
     * Used to filter and order messages in getByQueueAndArrival.
     */
    private Date arrivalTime;
    private String docPath;
    /**
     * Path of the acknowledgement in the document store. updateProcessed saves it with the flag.
     */
    private String protocolRspPath;
    /**
     * Kept as the text "TRUE" or "FALSE", not as a boolean. It has a setter only.
     */
    private String processable;

    public GenQueMsgMessage() {
    }

    public int getMessageId() { return messageId; }
    public void setMessageId(int messageId) { this.messageId = messageId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getQueueId() { return queueId; }
    public void setQueueId(int queueId) { this.queueId = queueId; }
    public int getTypeId() { return typeId; }
    public void setTypeId(int typeId) { this.typeId = typeId; }
    public Date getArrivalTime() { return arrivalTime; }
    public void setArrivalTime(Date arrivalTime) { this.arrivalTime = arrivalTime; }
    public String getDocPath() { return docPath; }
    public void setDocPath(String docPath) { this.docPath = docPath; }
    public String getProtocolRspPath() { return protocolRspPath; }
    public void setProtocolRspPath(String protocolRspPath) { this.protocolRspPath = protocolRspPath; }
    public void setProcessable(String processable) { this.processable = processable; }
}
