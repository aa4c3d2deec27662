/*
 * Static access to tevt_evq_event_queue through the shared INSTANCE. A reader fetches the waiting
 * events with getUnprocessed and marks each one with setProcessed; an event whose handling stops
 * before that call is returned again by the next getUnprocessed.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenEvtEvqEventQueueTable extends GenTable {

    private static final GenEvtEvqEventQueueTable INSTANCE = new GenEvtEvqEventQueueTable();

    private GenEvtEvqEventQueueTable() {
        super("tevt_evq_event_queue", GenEvtEvqEventQueue.class);
    }

    public static GenEvtEvqEventQueueTable inst() {
        return INSTANCE;
    }

    /** The events not processed yet, in the order they were queued. */
    public static GenEvtEvqEventQueue[] getUnprocessed(AustinContext ctx) throws Exception {
        return (GenEvtEvqEventQueue[]) INSTANCE.select(ctx, "evq_processed = 0 order by evq_id");
    }

    public static int setProcessed(AustinContext ctx, int id) throws Exception {
        // Matches on evq_id only, with no company check; calling it again on the same id writes 1
        // once more and changes nothing else.
        return new austin.db.Query(ctx, "update tevt_evq_event_queue set evq_processed = 1 where evq_id = ?",
            new Object[] {id}).executeUpdate();
    }
}
