package trigo_content.common;

import trigo_element.interfaces.ICache;
import trigo_element.interfaces.ICacheable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The lookup tables most recently read, as they are now (LkpMgr reads them through get and put): a
 * cached table is used while its rows have not changed since it was read (its LAST_MODIFIED).
 */
public class LookupTableCache implements ICache {

    private static final LookupTableCache INSTANCE = new LookupTableCache();
    private static final int SIZE = 100;

    private final LinkedHashMap<Integer, ICacheable> cache = new LinkedHashMap<Integer, ICacheable>(16, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry<Integer, ICacheable> eldest) {
            return size() > SIZE;
        }
    };
    private long hits;
    private long requests;

    public static LookupTableCache getInstance() {
        return INSTANCE;
    }

    /**
     * The cached lookup table of an id if it was read after the last change of its rows (the
     * LAST_MODIFIED given), else null: then read it and put it.
     */
    public synchronized ICacheable get(int id, String lastModified) {
        requests++;
        ICacheable t = cache.get(id);
        if (t == null) return null;
        if (!((trigo_content.interfaces.ILookupTable) t).getLastModified().equals(lastModified)) {
            cache.remove(id);
            return null;
        }
        hits++;
        return t;
    }

    public synchronized void put(int id, ICacheable table) {
        cache.put(id, table);
    }

    public synchronized void flushCache() { cache.clear(); }
    public int getCacheSize() { return SIZE; }
    public synchronized int getCachedObjectCount() { return cache.size(); }
    public synchronized long getCacheHits() { return hits; }
    public synchronized long getCacheRequests() { return requests; }

    public synchronized ICacheable[] getCachedObjects() {
        return cache.values().toArray(new ICacheable[0]);
    }
}
