package trigo_element.common;

import java.util.HashMap;
import java.util.Map;

/** How far the entry processor runs of this process have come, by run id (ctx.getEntryProcessorStatusMgr()). */
public class EntryProcessorStatusMgr {

    private static final EntryProcessorStatusMgr INSTANCE = new EntryProcessorStatusMgr();

    /**
     * Keyed by run id; adding a run id again replaces the processor held for it.
     */
    private final Map<Integer, AbstractEntryProcessor> running = new HashMap<Integer, AbstractEntryProcessor>();

    public static EntryProcessorStatusMgr inst() {
        return INSTANCE;
    }

    synchronized void add(int runId, AbstractEntryProcessor processor) {
        running.put(runId, processor);
    }

    synchronized void remove(int runId) {
        running.remove(runId);
    }

    /** The entries the run has processed, 0 for a run not running here. */
    public synchronized int getCurrentEntry(int runId) {
        AbstractEntryProcessor p = running.get(runId);
        return p == null ? 0 : p.getCurrentEntry();
    }

    /** The entries the run processes, 0 for a run not running here. */
    public synchronized int getTotalEntries(int runId) {
        AbstractEntryProcessor p = running.get(runId);
        return p == null ? 0 : p.getTotalEntries();
    }

    /** The percentage of its entries the run has processed. */
    public synchronized int getPercentage(int runId) {
        int total = getTotalEntries(runId);
        // The nested calls take this lock again, which Java allows. Integer division rounds down:
        // 2 of 3 entries gives 66.
        return total == 0 ? 0 : getCurrentEntry(runId) * 100 / total;
    }
}
