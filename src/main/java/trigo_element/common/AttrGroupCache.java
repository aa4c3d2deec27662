/*
 * Keeps, for up to 100 attribute groups, the set of spec and node id pairs that belong to each
 * group. A group's set is read from the agd table on its first request and served from memory
 * afterwards. One shared instance holds the entries, and LruCache drops the least recently used
 * group when a 101st is put in.
 */
package trigo_element.common;

import austin.context.AustinContext;
import austin.db.Int1DProcessor;
import austin.db.Query;
import austin.db.String2DProcessor;
import trigo_element.interfaces.ICacheable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A cache of the member nodes of the attribute groups most recently used. */
public class AttrGroupCache extends LruCache<AttrGroupCache.Members> {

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

    private AttrGroupCache() {
        super(100);
    }

    public static AttrGroupCache getInstance() {
        return INSTANCE;
    }

    /** The spec and node ids of the current members of a group. */
    public Set getSpecNodeIds(AustinContext ctx, int groupId) throws Exception {
        // The freshness test accepts every cached entry, so a group is read again only after
        // remove, flushCache or eviction.
        Members cached = get(groupId, m -> true);
        if (cached != null) return cached.nodes;
        String name = AttrGroup.getNameById(ctx, groupId);
        // coalesce turns a group with no agn rows into version 0 instead of null.
        int version = ((int[]) new Query(ctx, "select coalesce(max(agn_version_id), 0) from agn where agn_attr_group_id = ?",
            new Object[] {groupId}).execute(Int1DProcessor.inst()))[0];
        String[][] rows = (String[][]) new Query(ctx, "select agd_spec_id, agd_node_id from agd where agd_attr_group_id = ?",
            new Object[] {groupId}).execute(String2DProcessor.inst());
        Set<SpecNodeId> nodes = new LinkedHashSet<SpecNodeId>();
        // Each row must hold two integer strings; otherwise parseInt throws NumberFormatException
        // before anything is cached.
        for (String[] r : rows) nodes.add(new SpecNodeId(Integer.parseInt(r[0]), Integer.parseInt(r[1])));
        // The set is wrapped unmodifiable because the same instance goes to every caller while it
        // is cached; LinkedHashSet keeps the rows' order.
        Members m = new Members(name, version, Collections.unmodifiableSet(nodes));
        put(groupId, m);
        return m.nodes;
    }
}
