package austin.event;

import austin.context.AustinContext;
import austin.db.Query;
import austin.gendb.GenTable;

/**
 * Puts the events of the application into the event queue (tevt_evq_event_queue), where the
 * event processor turns them into alerts. An event has a type, the company it happened in, a
 * summary and its details as name=value lines.
 */
public class Enqueue {

    private static void enqueue(AustinContext ctx, String type, String summary, String[][] details) throws Exception {
        StringBuffer b = new StringBuffer();
        for (String[] d : details) b.append(d[0]).append('=').append(d[1] == null ? "" : d[1]).append('\n');
        new Query(ctx, "insert into tevt_evq_event_queue (evq_id, evq_company_id, evq_type, evq_summary, evq_details, evq_date) "
            + "values (?, ?, ?, ?, ?, ?)", new Object[] {GenTable.nextId(ctx), ctx.getCompanyId(), type, summary, b.toString(),
            new java.util.Date()}).executeUpdate();
    }

    /** A trigger script was run from outside through the invoker page. */
    public static void enQueueTriggerScriptInvoked(AustinContext ctx, String result, String executor, String scriptPath,
            String timeStamp, String details) throws Exception {
        enqueue(ctx, "TRIGGER_SCRIPT_INVOKED", result, new String[][] {{"executor", executor}, {"script", scriptPath},
            {"time", timeStamp}, {"details", details}});
    }
}
