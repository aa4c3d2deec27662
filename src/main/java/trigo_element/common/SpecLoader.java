package trigo_element.common;

import austin.context.AustinContext;
import austin.enum_.gen.NodeTypeEnum;
import austin.error.AustinException;
import austin.gendb.GenCtgNoaNodeAttribute;
import austin.gendb.GenCtgNoaNodeAttributeTable;
import austin.gendb.GenCtgNodNode;
import austin.gendb.GenCtgNodNodeTable;
import austin.gendb.GenCtgNohNodeHierarchy;
import austin.gendb.GenCtgNohNodeHierarchyTable;
import austin.gendb.GenCtgSpaSpecAttribute;
import austin.gendb.GenCtgSpaSpecAttributeTable;
import austin.gendb.GenCtgSpcSpecification;
import austin.gendb.GenCtgSpcSpecificationTable;
import austin.gendb.GenCtgSpecPartTable;
import austin.util.Configuration;
import austin.util.StringUtils;
import trigo_element.interfaces.ICacheable;
import trigo_element.interfaces.ISpec;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads specs from the database and keeps the current version of the most recently used ones
 * (setting spec_cache_size, 100 by default). Cached specs are shared: change a copy (getMutable).
 */
public class SpecLoader extends LruCache<Spec> {

    private static final SpecLoader INSTANCE = new SpecLoader();

    private SpecLoader() {
        // The capacity comes from spec_cache_size, with 100 passed as the fallback.
        super(StringUtils.checkInt(Configuration.getValue("spec_cache_size", "100"), 100));
    }

    public static SpecLoader getInstance() {
        return INSTANCE;
    }

    /** The current version of a spec, from the cache when it is there; null if there is no such spec. */
    public ISpec getSpec(AustinContext ctx, int specId) throws Exception {
        // Every cached spec is accepted; stale ones go only through remove or
        // preFetchCachedSpecCurrentVersionIds.
        Spec s = get(specId, cached -> true);
        // This is the shared cached object, so callers must not change it. getMutable gives a copy
        // that can be changed.
        if (s != null) return s;
        s = load(ctx, specId, GenCtgSpecPartTable.CURRENT);
        // A missing spec is not cached, so every request for it reads the database.
        if (s != null) put(specId, s);
        return s;
    }

    /** A copy of the current version of a spec that the caller may change and write. */
    public Spec getMutable(AustinContext ctx, int specId) throws Exception {
        Spec s = (Spec) getSpec(ctx, specId);
        if (s == null) throw new AustinException("No spec with id " + specId);
        return s.copy(ctx);
    }

    /** Reads a spec as it was at a version (CURRENT: as it is), or null. */
    public Spec load(AustinContext ctx, int specId, int version) throws Exception {
        GenCtgSpcSpecification row = GenCtgSpcSpecificationTable.getById(ctx, specId);
        if (row == null) return null;
        Spec spec = new Spec(ctx);
        // At CURRENT or above, the spec takes the row's current version id; otherwise it takes the
        // version asked for.
        spec.setRead(row.getId(), row.getCompanyId(), row.getName(), version >= GenCtgSpecPartTable.CURRENT ? row.getVersionId() : version);
        spec.latest = version >= row.getVersionId();
        for (GenCtgSpaSpecAttribute a : GenCtgSpaSpecAttributeTable.getBySpec(ctx, specId, version)) {
            spec.setAttributeValue(a.getName(), a.getValue());
        }
        Map<Integer, Node> nodes = new LinkedHashMap<Integer, Node>();
        for (GenCtgNodNode n : GenCtgNodNodeTable.getBySpec(ctx, specId, version)) {
            NodeTypeEnum type = NodeTypeEnum.getEnumFromDbName(n.getType());
            nodes.put(n.getId(), new Node(spec, n.getId(), n.getName(), type == null ? NodeTypeEnum.TYPE_ENUM : type));
        }
        for (GenCtgNoaNodeAttribute a : GenCtgNoaNodeAttributeTable.getBySpec(ctx, specId, version)) {
            Node n = nodes.get(a.getNodeId());
            // Null values are read as "". Values of a multi-valued facet are gathered into a list
            // in row order. Rows of unknown nodes are skipped.
            if (n != null) n.addToAttributeValues(a.getName(), a.getValue() == null ? "" : a.getValue());
        }
        GenCtgNohNodeHierarchy[] links = GenCtgNohNodeHierarchyTable.getBySpec(ctx, specId, version);
        Map<Integer, Integer> parents = new HashMap<Integer, Integer>();
        for (GenCtgNohNodeHierarchy h : links) {
            parents.put(h.getChildNodeId(), h.getParentNodeId());
        }
        for (Node n : nodes.values()) {
            // A node with no parent link becomes the root. If there are several such nodes, the
            // last one read wins.
            if (!parents.containsKey(n.id)) spec.addNode(null, n);
        }
        for (GenCtgNohNodeHierarchy h : links) {
            Node parent = nodes.get(h.getParentNodeId());
            Node child = nodes.get(h.getChildNodeId());
            // Siblings take the order in which the link rows come. A link with an unknown parent
            // or child is skipped.
            if (parent != null && child != null) spec.addNode(parent, child);
        }
        return spec;
    }

    /** Drops the cached specs of which a newer version was written (by another process or session). */
    public static void preFetchCachedSpecCurrentVersionIds(AustinContext ctx) throws Exception {
        for (ICacheable c : INSTANCE.getCachedObjects()) {
            GenCtgSpcSpecification row = GenCtgSpcSpecificationTable.getById(ctx, ((ISpec) c).getId());
            // A spec with its row gone or a different version is dropped, so the next getSpec
            // reads it again.
            if (row == null || row.getVersionId() != c.getVersionId()) INSTANCE.remove(((ISpec) c).getId());
        }
    }
}
