package trigo_perf.common;

import austin.context.AustinContext;
import austin.db.Query;
import austin.gendb.GenTable;
import austin.security.interfaces.IUserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The profile of a request: the sections begun and ended while the page runs, with their times.
 * dump() stores it as a profile of the user's company, unless doNotDump() was called.
 */
public class PerfLog {

    private static class Entry {
        final String name;
        final int depth;
        final long start;
        /**
         * -1 while the section is open. These are volatile because getRows reads them from another
         * thread while the owner updates them.
         */
        volatile long elapsed = -1;
        volatile int count = 1;

        Entry(String name, int depth, long start) {
            this.name = name;
            this.depth = depth;
            this.start = start;
        }
    }

    private static class State {
        /**
         * Only entries is shared across threads through last; the other collections are touched
         * only by the owning thread.
         */
        final List<Entry> entries = Collections.synchronizedList(new ArrayList<Entry>());
        final List<Entry> open = new ArrayList<Entry>();
        final Map<String, Entry> iterations = new LinkedHashMap<String, Entry>();
        final Map<String, Long> iterationStarts = new LinkedHashMap<String, Long>();
        boolean dump = true;
    }

    private final AustinContext ctx;
    /**
     * Each thread has its own State per PerfLog. begin, end, dump and doNotDump act on the calling
     * thread's state.
     */
    private final ThreadLocal<State> state = ThreadLocal.withInitial(State::new);
    private volatile State last;

    public PerfLog(AustinContext ctx) {
        this.ctx = ctx;
    }

    public void reset() {
        state.set(new State());
        // getRows reads the state of whichever thread called reset last.
        last = state.get();
    }

    /**
     * The sections of the profile last reset, as rows: name, depth, offset and elapsed milliseconds
     * (so far, for a section still open), count. Another thread may read them, as the status pages
     * of a running job do.
     */
    public String[][] getRows() {
        State s = last;
        Entry[] entries = s == null ? new Entry[0] : s.entries.toArray(new Entry[0]);
        int n = entries.length;
        String[][] rows = new String[n][];
        for (int i = 0; i < n; i++) {
            Entry e = entries[i];
            // Open sections report time up to now. Offsets are relative to the first entry's
            // start.
            long elapsed = e.elapsed < 0 ? System.currentTimeMillis() - e.start : e.elapsed;
            rows[i] = new String[] {e.name, String.valueOf(e.depth), String.valueOf(e.start - entries[0].start),
                String.valueOf(elapsed), String.valueOf(e.count)};
        }
        return rows;
    }

    public void doNotDump() {
        state.get().dump = false;
    }

    public void begin(String name) {
        State s = state.get();
        // Depth is the number of sections open, so a section begun inside another is one level
        // deeper.
        Entry e = new Entry(name, s.open.size(), System.currentTimeMillis());
        s.entries.add(e);
        s.open.add(e);
    }

    /** Ends the innermost open section of that name. */
    public void end(String name) {
        List<Entry> open = state.get().open;
        // Searches from the innermost section. An unmatched name does nothing, and sections left
        // open inside the ended one stay open.
        for (int i = open.size() - 1; i >= 0; i--) {
            if (open.get(i).name.equals(name)) {
                Entry e = open.remove(i);
                e.elapsed = System.currentTimeMillis() - e.start;
                return;
            }
        }
    }

    /** Begins one pass of a section that runs many times; the passes are summed into one entry. */
    public void beginIteration(String name) {
        state.get().iterationStarts.put(name, System.currentTimeMillis());
    }

    public void endIteration(String name) {
        State s = state.get();
        Long start = s.iterationStarts.remove(name);
        // endIteration without a matching beginIteration is ignored.
        if (start == null) return;
        long elapsed = System.currentTimeMillis() - start;
        Entry e = s.iterations.get(name);
        if (e == null) {
            // Placed at the first pass's position, depth and start; later passes only add time and
            // count.
            e = new Entry(name, s.open.size(), start);
            e.elapsed = elapsed;
            e.count = 1;
            s.iterations.put(name, e);
            s.entries.add(e);
        } else {
            e.elapsed += elapsed;
            e.count++;
        }
    }

    /** Stores the profile of this request in the current transaction. */
    public void dump() throws Exception {
        State s = state.get();
        // Nothing is stored when disabled or when no section was begun.
        if (!s.dump || s.entries.isEmpty()) return;
        IUserData user = (IUserData) ctx.getSecurityContext();
        Entry first = s.entries.get(0);
        int profileId = GenTable.nextId(ctx);
        // The first entry names and times the whole profile; if it is still open, its time runs up
        // to now.
        new Query(ctx, "insert into tpfm_ppr_profile (ppr_profile_id, ppr_company_id, ppr_user_id, ppr_name, ppr_start, "
            + "ppr_elapsed) values (?, ?, ?, ?, ?, ?)", new Object[] {profileId, user.getEffCmpId(), user.getUserId(),
            first.name, new Date(first.start), first.elapsed < 0 ? System.currentTimeMillis() - first.start : first.elapsed})
            .executeUpdate();
        for (int i = 0; i < s.entries.size(); i++) {
            Entry e = s.entries.get(i);
            // Sections still open are stored with elapsed -1.
            new Query(ctx, "insert into tpfm_pfm_performance (pfm_profile_id, pfm_seq, pfm_name, pfm_depth, pfm_offset, "
                + "pfm_elapsed, pfm_count) values (?, ?, ?, ?, ?, ?, ?)", new Object[] {profileId, i, e.name, e.depth,
                e.start - first.start, e.elapsed, e.count}).executeUpdate();
        }
        // Stores once per state; a later dump does nothing until reset.
        s.dump = false;
    }
}
