package trigo_perf.common;

/** Measures the milliseconds from its creation to stop(). */
public class AustinTimer {

    private final long start = System.currentTimeMillis();
    private long end = -1;

    public void stop() {
        end = System.currentTimeMillis();
    }

    /** The time measured, in milliseconds; up to now while not stopped. */
    public long getDiff() {
        // end stays -1 until stop(), so getDiff measures up to now.
        return (end < 0 ? System.currentTimeMillis() : end) - start;
    }
}
