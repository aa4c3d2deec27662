package trigo_element.common;

import trigo_element.interfaces.ICache;
import trigo_element.interfaces.ICacheable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** A cache of the objects most recently used, by id, with its figures; when full, the least recently used goes. */
public abstract class LruCache<V extends ICacheable> implements ICache {

    private final int capacity;
    /**
     * Access order (true) moves an entry to the end on every get, so the eldest entry is the least
     * recently used. After each put, one eldest entry goes once the size passes capacity. With a
     * capacity of 0, nothing stays.
     */
    private final LinkedHashMap<Integer, V> cache = new LinkedHashMap<Integer, V>(16, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry<Integer, V> eldest) {
            return size() > capacity;
        }
    };
    private long hits;
    private long requests;

    protected LruCache(int capacity) {
        this.capacity = capacity;
    }

    /** The cached object of an id, or null; one that fresh refuses is dropped. A request, and a hit when one is given. */
    protected synchronized V get(int id, Predicate<V> fresh) {
        // Every call counts as a request, so a miss counts too.
        requests++;
        V v = cache.get(id);
        if (v == null) return null;
        // An object that fresh refuses is removed, and the call counts as a miss.
        if (!fresh.test(v)) {
            cache.remove(id);
            return null;
        }
        hits++;
        return v;
    }

    public synchronized void put(int id, V v) {
        cache.put(id, v);
    }

    /** Forgets an object: the next request reads it again. */
    public synchronized void remove(int id) {
        cache.remove(id);
    }

    public synchronized void flushCache() { cache.clear(); }
    /**
     * This is the capacity, not the number of objects held.
     */
    public int getCacheSize() { return capacity; }
    public synchronized int getCachedObjectCount() { return cache.size(); }
    public synchronized long getCacheHits() { return hits; }
    public synchronized long getCacheRequests() { return requests; }

    public synchronized ICacheable[] getCachedObjects() {
        // The objects come in order from least to most recently used. The array is a copy, so
        // callers may remove entries while walking it.
        return cache.values().toArray(new ICacheable[0]);
    }
}
