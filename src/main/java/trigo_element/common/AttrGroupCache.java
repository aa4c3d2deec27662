package trigo_element.common;

import austin.context.AustinContext;
import austin.db.Int1DProcessor;
import austin.db.Query;
import austin.db.String2DProcessor;
import trigo_element.interfaces.ICache;
import trigo_element.interfaces.ICacheable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** A cache of the member nodes of the attribute groups most recently used. */
public class AttrGroupCache implements ICache {

    /** The members of one group as read at its latest change. */
    public static class Members implements ICacheable {
        private final String name;
        private final int version;
        private final Set<SpecNodeId> nodes;

        Members(String name, int version, Set<SpecNodeId> nodes) {
            this.name = name;
            this.version = version;
            this.nodes = nodes;
        }

        public String getName() { return name; }
        public String getType() { return "ATTR_GROUP"; }
        public int getVersionId() { return version; }
        public Set getSpecNodeIds() { return nodes; }
    }

    private static final AttrGroupCache INSTANCE = new AttrGroupCache();
    private static final int SIZE = 100;

    private final LinkedHashMap<Integer, Members> cache = new LinkedHashMap<Integer, Members>(16, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry<Integer, Members> eldest) {
            return size() > SIZE;
        }
    };
    private long hits;
    private long requests;

    public static AttrGroupCache getInstance() {
        return INSTANCE;
    }

    /** The spec and node ids of the current members of a group. */
    public Set getSpecNodeIds(AustinContext ctx, int groupId) throws Exception {
        synchronized (this) {
            requests++;
            Members m = cache.get(groupId);
            if (m != null) {
                hits++;
                return m.nodes;
            }
        }
        String name = AttrGroup.getNameById(ctx, groupId);
        int version = ((int[]) new Query(ctx, "select coalesce(max(agn_version_id), 0) from agn where agn_attr_group_id = ?",
            new Object[] {groupId}).execute(Int1DProcessor.inst()))[0];
        String[][] rows = (String[][]) new Query(ctx, "select agd_spec_id, agd_node_id from agd where agd_attr_group_id = ?",
            new Object[] {groupId}).execute(String2DProcessor.inst());
        Set<SpecNodeId> nodes = new LinkedHashSet<SpecNodeId>();
        for (String[] r : rows) nodes.add(new SpecNodeId(Integer.parseInt(r[0]), Integer.parseInt(r[1])));
        Members m = new Members(name, version, Collections.unmodifiableSet(nodes));
        synchronized (this) {
            cache.put(groupId, m);
        }
        return m.nodes;
    }

    public synchronized void remove(int groupId) {
        cache.remove(groupId);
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
