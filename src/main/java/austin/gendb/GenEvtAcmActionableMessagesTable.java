/*
 * Holds only the shared GenTable instance for tevt_acm_actionable_messages, mapped to
 * GenEvtAcmActionableMessages; callers reach the base operations through inst().
 */
package austin.gendb;

public class GenEvtAcmActionableMessagesTable extends GenTable {

    private static final GenEvtAcmActionableMessagesTable INSTANCE = new GenEvtAcmActionableMessagesTable();

    private GenEvtAcmActionableMessagesTable() {
        super("tevt_acm_actionable_messages", GenEvtAcmActionableMessages.class);
    }

    public static GenEvtAcmActionableMessagesTable inst() {
        return INSTANCE;
    }
}
