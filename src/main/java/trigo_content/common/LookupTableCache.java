package trigo_content.common;

import trigo_element.common.LruCache;
import trigo_element.interfaces.ICacheable;

/**
 * The lookup tables most recently read, as they are now (LkpMgr reads them through get and put): a
 * cached table is used while its rows have not changed since it was read (its LAST_MODIFIED).
 */
public class LookupTableCache extends LruCache<ICacheable> {

    /**
     * There is a single instance, so all sessions in the JVM share the cached tables.
     */
    private static final LookupTableCache INSTANCE = new LookupTableCache();

    private LookupTableCache() {
        super(100);
    }

    public static LookupTableCache getInstance() {
        return INSTANCE;
    }

    /**
     * The cached lookup table of an id if it was read after the last change of its rows (the
     * LAST_MODIFIED given), else null: then read it and put it.
     */
    public ICacheable get(int id, String lastModified) {
        // The stamps are compared as plain strings, so a table read with no LAST_MODIFIED ("")
        // matches while the catalog still has none.
        return get(id, t -> ((trigo_content.interfaces.ILookupTable) t).getLastModified().equals(lastModified));
    }
}
