package trigo_perf.common;

import java.util.Map;
import java.util.TreeMap;

/** The server times of the pages since the start, per page id: count, total and longest. */
public class AustinPerformance {

    private static class PagePerf {
        private int count;
        private long total;
        private long max;
    }

    private static final Map<Integer, PagePerf> pages = new TreeMap<Integer, PagePerf>();

    public static synchronized void update(int pageId, long millis) {
        PagePerf p = pages.get(pageId);
        if (p == null) {
            p = new PagePerf();
            pages.put(pageId, p);
        }
        p.count++;
        p.total += millis;
        p.max = Math.max(p.max, millis);
    }

}
