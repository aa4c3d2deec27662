package austin.context.common;

import java.util.HashMap;
import java.util.Map;

/** What one request keeps while its page runs: the page, and values by name. */
public class LocalContext {

    private final ThreadLocal<Map<Object, Object>> values = ThreadLocal.withInitial(HashMap::new);
    private final ThreadLocal<Integer> page = new ThreadLocal<Integer>();

    /** Starts the request of a page; the values of an earlier request are dropped. */
    public void setPage(int pageId) {
        values.get().clear();
        page.set(pageId);
    }

    public int getPage() {
        Integer p = page.get();
        return p == null ? -1 : p.intValue();
    }

    public Object get(Object key) {
        return values.get().get(key);
    }

    public void put(Object key, Object value) {
        values.get().put(key, value);
    }
}
