package trigo_content.common;

import trigo_element.interfaces.ICache;
import trigo_element.interfaces.ICacheable;

import java.util.LinkedHashMap;
import java.util.Map;

/** The lookup tables most recently read (the lookup table area reads them through get and put). */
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

    /** The cached lookup table of an id, or null (then read it and put it). */
    public synchronized ICacheable get(int id) {
        requests++;
        ICacheable t = cache.get(id);
        if (t != null) hits++;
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
