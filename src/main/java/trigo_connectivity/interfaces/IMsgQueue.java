package trigo_connectivity.interfaces;

import austin.enum_.gen.MsgQueueProtocolEnum;

/** A message queue: where the messages posted to it over HTTP are received and kept. */
public interface IMsgQueue {

    /**
     * Received messages and their archive folder are keyed by this id.
     */
    int getId();

    String getName();

    String getDesc();

    MsgQueueProtocolEnum getProtocol();

    /** The document store path of the script that processes each message as it arrives, or "". */
    String getSyncScriptPath();
}
