package austin.gendb;

/**
 * A timed part of a profile (a section of a request, see PerfLog), or the figures of one page in a
 * snapshot of the page times (AustinPerformance.flushToDb): a row of tpfm_pfm_performance. In a
 * snapshot row, profileId is the snapshot's index, seq the page id and elapsed the total time.
 */
public class GenPfmPfmPerformance {

    /**
     * A profile id, or the index of a snapshot. One column holds both.
     */
    private int profileId;
    /**
     * Orders the rows of a profile. In a snapshot row it holds the page id that getNref returns.
     */
    private int seq;
    private String name;
    private int depth;
    private long offset;
    /**
     * In a snapshot row this is the total time. getTotal narrows it to int, keeping only the low
     * 32 bits.
     */
    private long elapsed;
    private int count;
    private long max;
    private long min;

    public void setProfileId(int profileId) { this.profileId = profileId; }
    public void setSeq(int seq) { this.seq = seq; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getDepth() { return depth; }
    public void setDepth(int depth) { this.depth = depth; }
    public long getOffset() { return offset; }
    public void setOffset(long offset) { this.offset = offset; }
    public long getElapsed() { return elapsed; }
    public void setElapsed(long elapsed) { this.elapsed = elapsed; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public long getMax() { return max; }
    public void setMax(long max) { this.max = max; }
    public long getMin() { return min; }
    public void setMin(long min) { this.min = min; }

    /** In a snapshot row: the page id. */
    public int getNref() { return seq; }

    /** In a snapshot row: the total time of the page's visits. */
    public int getTotal() { return (int) elapsed; }
}
