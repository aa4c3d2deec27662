package trigo_admin.common;

import austin.enum_.gen.AdminSvcTypeEnum;

/**
 * A service of this process that the system status page reports on, starts and stops: the app
 * server, the scheduler, the queue manager, the event processor. A service registers itself once
 * with RootAdmin.register, usually when it is created at the start of the process.
 */
public interface IAdminService {

    /** The short name, unique in the process, e.g. "scheduler". */
    String getName();

    AdminSvcTypeEnum getType();

    boolean isRunning();

    /**
     * RootAdmin calls it only when isRunning is false.
     */
    void start() throws Exception;

    /** Stops once the work at hand is done. */
    void stop() throws Exception;

    /** Stops at once, dropping the work at hand. */
    default void abort() throws Exception {
        // By default an abort is a plain stop and waits for the work at hand.
        stop();
    }

    /** The full status: some lines of plain text (what runs, since when, what it did). */
    default String getStatus() {
        // By default one word, with no start time or work done.
        return isRunning() ? "running" : "stopped";
    }

    /** Stops the work of one of its threads; false if it has no such thread. */
    default boolean stopThread(int threadIndex) throws Exception {
        // By default a service has no threads that can be stopped one by one.
        return false;
    }
}
