package trigo_scheduler.common;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import trigo_perf.common.PerfLog;

/**
 * A run in progress with what it has recorded so far: its debug output, its progress (rows of
 * milliseconds since the start, count done, count to do and a message) and the profile of its job
 * (rows of section, depth, offset, elapsed milliseconds and count). The executable writes to it;
 * once a stop is requested, its next call to debug or progress ends the run.
 */
public class RunningInfoPlus extends RunningInfo {

    /**
     * A StringBuffer, because the run's thread appends to it while status pages read it.
     */
    private final StringBuffer debugLog = new StringBuffer();
    /**
     * Guarded by synchronizing on the list itself, in both progress and getSchDetail.
     */
    private final List<String[]> progress = new ArrayList<String[]>();
    private volatile PerfLog perfLog;
    private volatile boolean stopRequested;
    /**
     * Volatile: set by the scheduler thread and read by whichever thread calls stop.
     */
    private volatile Thread thread;

    RunningInfoPlus(Job job, Schedule schedule, String svcShortName, int threadIndex) {
        super(job, schedule, svcShortName, threadIndex);
    }

    void setThread(Thread thread) {
        this.thread = thread;
    }

    void setPerfLog(PerfLog perfLog) {
        this.perfLog = perfLog;
    }

    /** Asks the run to stop: its thread is interrupted and its next debug or progress call ends it. */
    void stop() {
        // The flag is set before the interrupt, so a thread woken by the interrupt already sees
        // the stop.
        stopRequested = true;
        // thread is null only before setThread, in which case the flag alone ends the run.
        if (thread != null) thread.interrupt();
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    private void checkStop() {
        if (stopRequested) throw new CancellationException("The run was stopped");
    }

    /** Adds a line to the debug output. */
    public void debug(String line) {
        checkStop();
        debugLog.append(line).append('\n');
    }

    /** Records how far the run has come. */
    public void progress(int done, int total, String message) {
        checkStop();
        synchronized (progress) {
            progress.add(new String[] {String.valueOf(System.currentTimeMillis() - getStartTime().getTime()),
                String.valueOf(done), String.valueOf(total), message == null ? "" : message});
        }
    }

    /** Adds to the debug output whether or not a stop was requested, as the scheduler does with a run's error. */
    void debugAfterEnd(String text) {
        // No checkStop here, so the error trace of a stopped run is still kept.
        debugLog.append(text);
    }

    /** A writer adding to the debug output. */
    public PrintWriter getDebugWriter() {
        return new PrintWriter(new Writer() {
            public void write(char[] c, int off, int len) {
                // Writes through this writer also end a stopped run.
                checkStop();
                debugLog.append(c, off, len);
            }

            public void flush() {
            }

            public void close() {
            }
        }, true);
    }

    public String getDebugLog() {
        return debugLog.toString();
    }

    /** The progress recorded so far. */
    public String[][] getSchDetail() {
        synchronized (progress) {
            return progress.toArray(new String[0][]);
        }
    }

    /** The profile of the job so far. */
    public String[][] getPerfInfo() {
        return perfLog == null ? new String[0][] : perfLog.getRows();
    }

    /** Rows as text: one line a row, fields separated by tabs (tabs and line ends in fields become blanks). */
    public static String flatten(String[][] rows) {
        StringBuffer b = new StringBuffer();
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                if (i > 0) b.append('\t');
                b.append(row[i].replace('\t', ' ').replace('\n', ' ').replace('\r', ' '));
            }
            b.append('\n');
        }
        return b.toString();
    }

    public static String[][] unflatten(String text) {
        if (text == null || text.isEmpty()) return new String[0][];
        // split("\n") drops trailing empty strings, so the final line end gives no empty row. The
        // -1 keeps empty last fields: "5\t3\t10\t" gives 4 fields, the last one "".
        String[] lines = text.split("\n");
        String[][] rows = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) rows[i] = lines[i].split("\t", -1);
        return rows;
    }
}
