/*
 * Keeps one spec in memory: its name, company, version, a map of spec attributes and a tree of
 * Node objects under a single root. Nodes created here get negative temporary ids from a falling
 * counter. toDB swaps those ids for real ones and writes the spec row, its attributes, nodes, node
 * facets and parent links under one new version, then removes the spec from SpecLoader. Every
 * lookup walks the tree afresh through getNodes. toDB with mode 1 deletes instead, and it returns
 * 0 whenever it refuses to act.
 */
package trigo_element.common;

import austin.context.AustinContext;
import austin.db.Int1DProcessor;
import austin.db.Query;
import austin.enum_.gen.CommonAttributesEnum;
import austin.enum_.gen.NodeTypeEnum;
import austin.enum_.gen.SchemaFacetEnum;
import austin.enum_.gen.SpecAttributeEnum;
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
import austin.gendb.GenTable;
import austin.util.StringUtils;
import trigo_element.interfaces.IMutableSpec;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A spec held in memory: its attributes and its tree of nodes, read by SpecLoader and written
 * back, as a new version, by toDB. Nodes not yet written have negative ids.
 */
public class Spec implements IMutableSpec {

    private final AustinContext ctx;
    private int id = -1;
    private int companyId;
    /**
     * A value of -1 means the spec has never been written, which makes toDB insert its row instead
     * of updating it.
     */
    private int versionId = -1;
    boolean latest = true;
    private String name = "";
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private Node root;
    /**
     * Counter ids start at -2, below the -1 that getPrimaryKeyAttribute returns for no key, so in
     * toDB a spec without a key never matches a new node.
     */
    private int nextTempId = -2;

    public Spec(AustinContext ctx) {
        this.ctx = ctx;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getVersionId() { return versionId; }
    public boolean isLatest() { return latest; }
    public ISpec getSpec() { return this; }

    public String getType() {
        return getAttributeValue(SpecAttributeEnum.TYPE_ENUM.db);
    }

    public void setType(String type) {
        setAttributeValue(SpecAttributeEnum.TYPE_ENUM.db, type);
    }

    public String getAttributeValue(String attr) {
        return attributes.get(attr);
    }

    public void setAttributeValue(String attr, String value) {
        if (value == null) attributes.remove(attr);
        else attributes.put(attr, value);
    }

    /** The spec's attributes by name. */
    public Map getAttributes() {
        return attributes;
    }

    public int getPrimaryKeyAttribute() {
        return StringUtils.checkInt(getAttributeValue(CommonAttributesEnum.PRIMARY_KEY_ENUM.db), -1);
    }

    public void setPrimaryKeyAttribute(int nodeId) {
        // A negative id with no node behind it clears the key; any other id is stored as text,
        // even one with no node.
        setAttributeValue(CommonAttributesEnum.PRIMARY_KEY_ENUM.db, nodeId < 0 && getINode(nodeId) == null ? null : "" + nodeId);
    }

    public Locale getDefaultLocale() {
        String l = getAttributeValue(CommonAttributesEnum.DEFAULT_LOCALE_ENUM.db);
        if (l == null) return null;
        // The padding always yields three parts: "en_US" becomes "en_US__" and splits to en, US
        // and an empty variant, while "fr" gives fr with an empty country and variant.
        String[] p = (l + "__").split("_", -1);
        return new Locale(p[0], p[1], p[2]);
    }

    public boolean isLocalized() {
        for (Object n : getNodes()) {
            if (((INode) n).isLocalized()) return true;
        }
        return false;
    }

    public INode getRootNode() {
        if (root == null) newNode(name);
        return root;
    }

    public List getNodes() {
        List<Node> nodes = new ArrayList<Node>();
        if (root != null) collect(root, nodes);
        return nodes;
    }

    private static void collect(Node n, List<Node> nodes) {
        // The walk is pre-order: each node comes before its children, and children come in sibling
        // order.
        nodes.add(n);
        for (Node c : n.children) collect(c, nodes);
    }

    public java.util.ArrayList getOrderedAttributeList() {
        java.util.ArrayList<String> ids = new java.util.ArrayList<String>();
        for (Object n : getNodes()) {
            if (((Node) n).parent != null && ((Node) n).children.isEmpty()) ids.add("" + ((Node) n).id);
        }
        return ids;
    }

    public java.util.ArrayList getNodesWithAttributeValue(SchemaFacetEnum facet, String value) {
        java.util.ArrayList<INode> nodes = new java.util.ArrayList<INode>();
        for (Object n : getNodes()) {
            if (((Node) n).getAttributeValues(facet.db).contains(value)) nodes.add((Node) n);
        }
        return nodes;
    }

    public java.util.HashMap getPathMap() {
        // The map is built in getNodes order, so iterating it follows the tree.
        java.util.HashMap<String, INode> map = new LinkedHashMap<String, INode>();
        for (Object n : getNodes()) map.put(((Node) n).path, (Node) n);
        return map;
    }

    public INode getINode(int nodeId) {
        for (Object n : getNodes()) {
            if (((Node) n).id == nodeId) return (Node) n;
        }
        return null;
    }

    public INode getINode(String path) {
        return (INode) getPathMap().get(path);
    }

    public INode newNode(String path) {
        // An existing path is returned as it is, so calling twice with the same path creates only
        // one node.
        INode existing = root == null ? null : getINode(path);
        if (existing != null) return existing;
        int slash = path.lastIndexOf('/');
        if (slash < 0) {
            if (root != null) throw new IllegalArgumentException("The spec has a root node already: " + root.path);
            root = new Node(this, nextTempId--, path, NodeTypeEnum.ROOTNODE_ENUM);
            return root;
        }
        Node parent = (Node) getINode(path.substring(0, slash));
        // The parent path must already exist: "Shirt/colour/red" needs "Shirt/colour".
        if (parent == null) throw new IllegalArgumentException("No node at " + path.substring(0, slash));
        return addNode(parent, new Node(this, nextTempId--, path, NodeTypeEnum.TYPE_ENUM));
    }

    /** Adds a node read from the database (or copied) under its parent, null for the root. */
    Node addNode(Node parent, Node n) {
        n.parent = parent;
        if (parent == null) root = n;
        else parent.children.add(n);
        // Keeps the counter below every id added, so a copied temporary id such as -5 moves it to
        // -6 and new nodes never reuse that id.
        if (n.id <= nextTempId) nextTempId = n.id - 1;
        return n;
    }

    /** Copies another spec's nodes below a node of this one, as new nodes (for sub-specs). */
    public INode addSubSpec(String path, ISpec sub) {
        // path must name an existing node; the copy lands at path plus the name of the sub-spec's
        // root.
        Node parent = (Node) getINode(path);
        Node subRoot = (Node) sub.getRootNode();
        Node copy = subRoot.copyTo(this, parent, path + "/" + subRoot.getName());
        // Fresh temporary ids make toDB write the copied nodes as new rows of this spec instead of
        // reusing the sub-spec's node ids.
        renumber(copy);
        copy.nodeType = NodeTypeEnum.TYPE_ENUM;
        copy.attributes.put(SchemaFacetEnum.SUB_SPEC_ENUM.db, "" + sub.getId());
        // The copied root becomes a grouping node that records the sub-spec id.
        copy.attributes.put(SchemaFacetEnum.TYPE_ENUM.db, austin.enum_.gen.BasicTypeEnum.GROUPING_ENUM.db);
        parent.children.add(copy);
        return copy;
    }

    private void renumber(Node n) {
        n.id = nextTempId--;
        for (Node c : n.children) renumber(c);
    }

    public void removeNode(String path) {
        Node n = (Node) getINode(path);
        if (n == null) return;
        if (n.parent == null) root = null;
        else n.parent.children.remove(n);
        // The primary key is cleared when its node was removed with the subtree; removing the root
        // empties the spec.
        if (getINode(getPrimaryKeyAttribute()) == null) setAttributeValue(CommonAttributesEnum.PRIMARY_KEY_ENUM.db, null);
    }

    public void renameNode(String path, String newName) {
        Node n = (Node) getINode(path);
        if (n == null) return;
        int slash = path.lastIndexOf('/');
        String newPath = (slash < 0 ? "" : path.substring(0, slash + 1)) + newName;
        // Only the last segment changes, and a target path that is already taken is refused.
        if (getINode(newPath) != null) throw new IllegalArgumentException("A node exists at " + newPath);
        for (Object o : getNodes()) {
            Node d = (Node) o;
            // The check with the trailing slash leaves "Shirt/colourway" alone when "Shirt/colour"
            // becomes "Shirt/hue", while "Shirt/colour/red" becomes "Shirt/hue/red".
            if (d.path.equals(path) || d.path.startsWith(path + "/")) d.path = newPath + d.path.substring(path.length());
        }
    }

    /** A copy of this spec that can be changed without changing this one. */
    public Spec copy(AustinContext context) {
        Spec s = new Spec(context);
        s.id = id;
        s.companyId = companyId;
        s.versionId = versionId;
        s.latest = latest;
        s.name = name;
        s.attributes.putAll(attributes);
        // Nodes are deep-copied with the same ids, and the counter is carried over so that new
        // temporary ids do not clash with copied ones.
        if (root != null) s.root = root.copyTo(s, null, root.path);
        s.nextTempId = nextTempId;
        return s;
    }

    void setRead(int id, int companyId, String name, int versionId) {
        this.id = id;
        this.companyId = companyId;
        this.name = name;
        this.versionId = versionId;
    }

    public int toDB(int mode) throws Exception {
        if (mode == 1) return delete();
        GenCtgSpcSpecification other = GenCtgSpcSpecificationTable.getByName(ctx, name, companyId);
        // Another spec of the same company with this name blocks the write.
        if (other != null && other.getId() != id) return 0;
        // Mode 0, or a spec that was never written, takes a new spec id. Otherwise
        // SpecUsage.unusedNodes must return true for the current node ids, or nothing is written.
        if (mode == 0 || id < 0) {
            id = GenTable.nextId(ctx);
        } else if (!SpecUsage.unusedNodes(ctx, id, currentNodeIds())) {
            return 0;
        }
        // Creates the root if there is none, so at least one node row is written.
        getRootNode();
        int version = GenTable.nextId(ctx);
        for (Object o : getNodes()) {
            Node n = (Node) o;
            if (n.id < 0) {
                int newId = GenTable.nextId(ctx);
                // The primary key is moved along with its node when it pointed at a temporary id.
                if (getPrimaryKeyAttribute() == n.id) setPrimaryKeyAttribute(newId);
                n.id = newId;
            }
        }
        GenCtgSpcSpecification row = new GenCtgSpcSpecification();
        row.setId(id);
        row.setCompanyId(companyId);
        row.setName(name);
        row.setVersionId(version);
        // Updates the existing row, and inserts one instead when the spec was never written or the
        // update touched no row.
        if (versionId < 0 || GenCtgSpcSpecificationTable.update(ctx, row) == 0) GenCtgSpcSpecificationTable.insert(ctx, row);
        GenCtgSpaSpecAttributeTable.inst().endVersion(ctx, id, version);
        GenCtgNodNodeTable.inst().endVersion(ctx, id, version);
        GenCtgNoaNodeAttributeTable.inst().endVersion(ctx, id, version);
        // endVersion runs on all four part tables with the new version before any new row of that
        // version is inserted.
        GenCtgNohNodeHierarchyTable.inst().endVersion(ctx, id, version);
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            GenCtgSpaSpecAttribute a = new GenCtgSpaSpecAttribute();
            a.setSpecId(id);
            a.setName(e.getKey());
            a.setValue(e.getValue());
            a.setVersionId(version);
            a.setNextVersionId(GenCtgSpecPartTable.CURRENT);
            GenCtgSpaSpecAttributeTable.inst().insert(ctx, a);
        }
        for (Object o : getNodes()) writeNode((Node) o, version);
        versionId = version;
        SpecLoader.getInstance().remove(id);
        return id;
    }

    private void writeNode(Node n, int version) throws Exception {
        GenCtgNodNode row = new GenCtgNodNode();
        row.setId(n.id);
        row.setSpecId(id);
        row.setName(n.path);
        row.setType(n.nodeType.db);
        row.setVersionId(version);
        row.setNextVersionId(GenCtgSpecPartTable.CURRENT);
        GenCtgNodNodeTable.inst().insert(ctx, row);
        for (Map.Entry<String, Object> e : n.attributes.entrySet()) {
            // A single value writes one row with seq 0; an enumeration writes one row per element,
            // with seq counting from 0 in list order.
            Collection values = e.getValue() instanceof Collection ? (Collection) e.getValue() : List.of(e.getValue());
            int seq = 0;
            for (Object v : values) {
                GenCtgNoaNodeAttribute a = new GenCtgNoaNodeAttribute();
                a.setNodeId(n.id);
                a.setSpecId(id);
                a.setName(e.getKey());
                a.setValue(String.valueOf(v));
                a.setSeq(seq++);
                a.setVersionId(version);
                a.setNextVersionId(GenCtgSpecPartTable.CURRENT);
                GenCtgNoaNodeAttributeTable.inst().insert(ctx, a);
            }
        }
        // The root has no hierarchy row; a child's order is its index among its siblings.
        if (n.parent != null) {
            GenCtgNohNodeHierarchy h = new GenCtgNohNodeHierarchy();
            h.setSpecId(id);
            h.setParentNodeId(n.parent.id);
            h.setChildNodeId(n.id);
            h.setOrder(n.getOrder());
            h.setVersionId(version);
            h.setNextVersionId(GenCtgSpecPartTable.CURRENT);
            GenCtgNohNodeHierarchyTable.inst().insert(ctx, h);
        }
    }

    private Set<Integer> currentNodeIds() {
        Set<Integer> ids = new HashSet<Integer>();
        for (Object n : getNodes()) ids.add(((Node) n).id);
        return ids;
    }

    private int delete() throws Exception {
        // A spec that was never written, or one that SpecUsage reports as used, is not deleted,
        // and 0 is returned.
        if (id < 0 || SpecUsage.isSpecUsed(ctx, id)) return 0;
        GenCtgSpaSpecAttributeTable.inst().deleteBySpec(ctx, id);
        GenCtgNodNodeTable.inst().deleteBySpec(ctx, id);
        GenCtgNoaNodeAttributeTable.inst().deleteBySpec(ctx, id);
        GenCtgNohNodeHierarchyTable.inst().deleteBySpec(ctx, id);
        // Attribute group rows that name this spec are deleted too, and the spec row is deleted
        // last.
        new Query(ctx, "delete from tctg_agn_attr_group_node where agn_spec_id = ?", new Object[] {id}).executeUpdate();
        GenCtgSpcSpecificationTable.delete(ctx, id);
        SpecLoader.getInstance().remove(id);
        return id;
    }

    public String toString() {
        return name;
    }
}
