package trigo_element.interfaces;

/** A cache of objects read from the database, with its figures. */
public interface ICache {
    /** Drops every cached object: the next request reads it again. */
    void flushCache();

    /** The most objects the cache holds. */
    int getCacheSize();

    /**
     * How many objects the cache holds now, never more than getCacheSize.
     */
    int getCachedObjectCount();

    /** Requests answered from the cache. */
    long getCacheHits();

    /**
     * Every request, whether it hit the cache or not.
     */
    long getCacheRequests();

    /** The cached objects, the least recently used first. */
    ICacheable[] getCachedObjects();
}
