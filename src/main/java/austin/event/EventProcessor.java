package austin.event;

import austin.context.AustinContext;
import austin.enum_.gen.AdminSvcTypeEnum;
import austin.gendb.GenEvtEvqEventQueue;
import austin.gendb.GenEvtEvqEventQueueTable;
import austin.logger.Logger;
import austin.util.Configuration;
import austin.util.StringUtils;
import trigo_admin.common.IAdminService;
import trigo_admin.common.RootAdmin;

/**
 * The event processor, a background thread of this process started with the server: every
 * event_processor_interval milliseconds (default 1000) it takes the events off the queue that
 * austin.event.Enqueue fills and raises their alerts (Alerts.raise), one transaction per event.
 * It is a service of the system status page: stopped, it leaves the events queued until it is
 * started again.
 */
public class EventProcessor implements Runnable, IAdminService {

    /**
     * The one event processor of the process, shared by init and the system status page.
     */
    private static final EventProcessor instance = new EventProcessor();

    /**
     * Volatile because run reads it without the lock. A stop followed by a start makes a new
     * thread, and the old loop then sees a thread other than itself and ends.
     */
    private volatile Thread thread;

    /** Registers the event processor of this process as a service of the system status page, and starts it. */
    public static void init() {
        instance.start();
        RootAdmin.register(instance);
    }

    public String getName() {
        return "eventprocessor";
    }

    public AdminSvcTypeEnum getType() {
        return AdminSvcTypeEnum.EVENTPROCESSOR_ENUM;
    }

    public boolean isRunning() {
        return thread != null;
    }

    public synchronized void start() {
        // Already running: a second start makes no second thread.
        if (thread != null) return;
        thread = new Thread(this, "event processor");
        // A daemon thread, so it does not keep the JVM alive at shutdown.
        thread.setDaemon(true);
        thread.start();
    }

    /** Takes no more events off the queue once those at hand are done. */
    public synchronized void stop() {
        thread = null;
        // Wakes a loop waiting out its interval, so it ends without waiting the rest of it.
        notifyAll();
    }

    public void run() {
        AustinContext ctx = new AustinContext();
        long interval = StringUtils.checkLong(Configuration.getValue("event_processor_interval"), 1000);
        while (thread == Thread.currentThread()) {
            try {
                processQueue(ctx);
            } catch (Exception e) {
                Logger.getLogger("event.processor").error("processing the event queue failed", e);
            } finally {
                // Runs after every pass, the failed ones too.
                ctx.getDBContext().cleanUp();
            }
            synchronized (this) {
                try {
                    // Checked again under the lock. A stop that comes between the pass and the
                    // wait is then either seen here or its notifyAll ends the wait, and is never
                    // missed.
                    if (thread == Thread.currentThread()) wait(interval);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Processes the queued events; returns how many. */
    public static synchronized int processQueue(AustinContext ctx) throws Exception {
        // Static synchronized, so only one pass runs at a time, whoever calls it. A failing event
        // is rolled back without being marked processed, and the next events still run. The count
        // includes the failed ones.
        GenEvtEvqEventQueue[] events = GenEvtEvqEventQueueTable.getUnprocessed(ctx);
        for (GenEvtEvqEventQueue event : events) {
            ctx.getDBContext().useTransaction();
            try {
                Alerts.raise(ctx, event);
                GenEvtEvqEventQueueTable.setProcessed(ctx, event.getId());
                ctx.getDBContext().commit();
            } catch (Exception e) {
                ctx.getDBContext().rollback();
                Logger.getLogger("event.processor").error("raising the alert of event " + event.getId() + " failed", e);
            }
        }
        return events.length;
    }
}
