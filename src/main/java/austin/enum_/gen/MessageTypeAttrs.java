package austin.enum_.gen;

import austin.enum_.Enum;

/**
 * The attributes kept for a message type of a queue (table tque_mtd_queue_msg_type_detail): the
 * actions that can be taken on its messages and the roles chosen for it, each a comma separated list.
 */
public class MessageTypeAttrs extends Enum {

    /**
     * There is no ALL array or lookup by db name, so this attribute is reached only through this
     * field.
     */
    public static final MessageTypeAttrs MESSAGE_ACTIONS_ENUM = new MessageTypeAttrs(0, "MESSAGE_ACTIONS", "Message actions");

    private MessageTypeAttrs(int num, String db, String str) {
        super(num, db, str);
    }
}
