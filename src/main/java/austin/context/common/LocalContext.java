package austin.context.common;

import java.util.HashMap;
import java.util.Map;

/**
 * What a page keeps while it runs: the page of the current request, and values by name. The values
 * last while the session's requests stay on one page (a page posting to itself finds what it kept
 * at the first request); a request of another page drops them.
 */
public class LocalContext {

    private final Map<Object, Object> values = new HashMap<Object, Object>();
    /**
     * Per thread, so two requests of one session running at once each see their own page, while
     * the values and lastPage are shared.
     */
    private final ThreadLocal<Integer> page = new ThreadLocal<Integer>();
    private int lastPage = -1;

    /** Starts the request of a page; the values kept by another page are dropped. */
    public synchronized void setPage(int pageId) {
        // The same page again keeps the values: setPage(5), put, setPage(5) finds them; setPage(7)
        // drops them.
        if (pageId != lastPage) values.clear();
        lastPage = pageId;
        page.set(pageId);
    }

    public int getPage() {
        Integer p = page.get();
        // -1 on a thread where setPage has not run.
        return p == null ? -1 : p.intValue();
    }

    public synchronized Object get(Object key) {
        return values.get(key);
    }

    public synchronized void put(Object key, Object value) {
        values.put(key, value);
    }
}
