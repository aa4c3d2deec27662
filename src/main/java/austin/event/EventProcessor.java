package austin.event;

import austin.context.AustinContext;
import austin.gendb.GenEvtEvqEventQueue;
import austin.gendb.GenEvtEvqEventQueueTable;
import austin.logger.Logger;
import austin.util.Configuration;
import austin.util.StringUtils;

/**
 * The event processor, a background thread of this process started with the server: every
 * event_processor_interval milliseconds (default 1000) it takes the events off the queue that
 * austin.event.Enqueue fills and raises their alerts (Alerts.raise), one transaction per event.
 */
public class EventProcessor implements Runnable {

    private static Thread thread;

    public static synchronized void start() {
        if (thread != null) return;
        thread = new Thread(new EventProcessor(), "event processor");
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized boolean isRunning() {
        return thread != null && thread.isAlive();
    }

    public void run() {
        AustinContext ctx = new AustinContext();
        long interval = StringUtils.checkLong(Configuration.getValue("event_processor_interval"), 1000);
        while (true) {
            try {
                processQueue(ctx);
            } catch (Exception e) {
                Logger.getLogger("event.processor").error("processing the event queue failed", e);
            } finally {
                ctx.getDBContext().cleanUp();
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Processes the queued events; returns how many. */
    public static int processQueue(AustinContext ctx) throws Exception {
        GenEvtEvqEventQueue[] events = GenEvtEvqEventQueueTable.getUnprocessed(ctx);
        for (GenEvtEvqEventQueue event : events) {
            ctx.getDBContext().useTransaction();
            try {
                Alerts.raise(ctx, event);
                GenEvtEvqEventQueueTable.setProcessed(ctx, event.getId());
                ctx.getDBContext().commit();
            } catch (Exception e) {
                ctx.getDBContext().rollback();
                throw e;
            }
        }
        return events.length;
    }
}
