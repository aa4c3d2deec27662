/*
 * Holds one node of an in-memory spec tree: its path, type, parent and ordered children, plus a
 * map of facet values. Spec builds and links nodes through the package-level fields. A node's
 * sibling order is its position in the parent's children list, and getOrder, setOrder, moveUp and
 * moveDown all work on that list. The facet getters read the map and fall back to fixed defaults
 * when a facet is missing.
 */
package trigo_element.common;

import austin.context.AustinContext;
import austin.enum_.gen.BasicTypeEnum;
import austin.enum_.gen.NodeTypeEnum;
import austin.enum_.gen.SchemaFacetEnum;
import austin.util.StringUtils;
import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.IMutableNode;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A node of a Spec: its place in the tree and its facets (String values, ArrayList for enumerations). */
public class Node implements IMutableNode {

    final Spec spec;
    int id;
    String path;
    NodeTypeEnum nodeType;
    Node parent;
    final List<Node> children = new ArrayList<Node>();
    /**
     * Values set through setAttributeValue are either a String or a fresh ArrayList;
     * getAttributeValues may replace a stored String with a list.
     */
    final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    Node(Spec spec, int id, String path, NodeTypeEnum nodeType) {
        this.spec = spec;
        this.id = id;
        this.path = path;
        this.nodeType = nodeType;
    }

    public int getId() { return id; }
    public String getPath() { return path; }
    public ISpec getSpec() { return spec; }
    public int getSpecId() { return spec.getId(); }
    public INode getParent() { return parent; }
    public List getChildren() { return Collections.unmodifiableList(children); }
    public NodeTypeEnum getNodeType() { return nodeType; }
    public void setNodeType(NodeTypeEnum type) { nodeType = type; }

    public String getName() {
        // For a root path with no slash, lastIndexOf gives -1, so the whole path is the name;
        // "Shirt/colour" gives "colour".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getType() {
        return getAttrType().db;
    }

    public int getOrder() {
        // indexOf compares by identity, because Node does not override equals; the root reports 0.
        return parent == null ? 0 : parent.children.indexOf(this);
    }

    /** Moves the node to that place among its siblings. */
    public void setOrder(int order) {
        if (parent == null) return;
        parent.children.remove(this);
        // The node is removed before the index is clamped, so the bound is the size without it.
        // With three children, moving the last one down asks for 3, clamps to 2 and leaves it
        // last; moveUp on the first asks for -1 and clamps to 0.
        parent.children.add(Math.max(0, Math.min(order, parent.children.size())), this);
    }

    public void moveUp() {
        setOrder(getOrder() - 1);
    }

    public void moveDown() {
        setOrder(getOrder() + 1);
    }

    public BasicTypeEnum getAttrType() {
        BasicTypeEnum t = BasicTypeEnum.getEnumFromDbName((String) getAttributeValue(SchemaFacetEnum.TYPE_ENUM.db));
        // A missing or unknown TYPE facet counts as a string attribute.
        return t == null ? BasicTypeEnum.STRING_ENUM : t;
    }

    public Object getAttributeValue(String name) {
        Object v = attributes.get(name);
        if (v instanceof Collection) {
            Collection c = (Collection) v;
            return c.isEmpty() ? null : c.iterator().next();
        }
        return v;
    }

    public Collection getAttributeValues(String name) {
        Object v = attributes.get(name);
        if (v instanceof Collection) return (Collection) v;
        // For a multi-valued facet, a single stored value is turned into a list and stored back,
        // so adding to the returned list changes the node; for other facets the returned list is a
        // detached copy.
        if (SchemaFacetEnum.isMultiValued(name)) {
            List<Object> values = new ArrayList<Object>();
            if (v != null) values.add(v);
            attributes.put(name, values);
            return values;
        }
        List<Object> values = new ArrayList<Object>();
        if (v != null) values.add(v);
        return values;
    }

    public Map getAttributes() {
        return attributes;
    }

    public void setAttributeValue(String name, Object value) {
        if (value == null) {
            attributes.remove(name);
        } else if (value instanceof Collection) {
            // A collection is copied, so later changes by the caller do not reach the node; any
            // other value is stored as its toString.
            attributes.put(name, new ArrayList<Object>((Collection) value));
        } else {
            attributes.put(name, value.toString());
        }
    }

    public void addToAttributeValues(String name, String value) {
        if (SchemaFacetEnum.isMultiValued(name)) {
            Collection values = getAttributeValues(name);
            if (!values.contains(value)) values.add(value);
        } else {
            setAttributeValue(name, value);
        }
    }

    public String getDefaultValue() {
        return (String) getAttributeValue(SchemaFacetEnum.DEFAULT_VALUE_ENUM.db);
    }

    public int getMaxLength() {
        return StringUtils.checkInt((String) getAttributeValue(SchemaFacetEnum.MAX_LENGTH_ENUM.db), 0);
    }

    public int getMinOccurrence() {
        return StringUtils.checkInt((String) getAttributeValue(SchemaFacetEnum.MIN_OCCURRENCE_ENUM.db), 0);
    }

    public int getMaxOccurrence() {
        return StringUtils.checkInt((String) getAttributeValue(SchemaFacetEnum.MAX_OCCURRENCE_ENUM.db), 1);
    }

    public boolean isRequired() {
        return getMinOccurrence() > 0;
    }

    public boolean isLocalized() {
        return "yes".equals(getAttributeValue(SchemaFacetEnum.LOCALIZED_ENUM.db));
    }

    public String getEntryNodeDisplayName(AustinContext ctx) {
        int i = path.indexOf('/');
        // Drops the first path segment, the root's name: "Shirt/colour/red" shows as "colour/red",
        // and the root itself shows its whole path.
        return i < 0 ? path : path.substring(i + 1);
    }

    public String getFullLocalizedPath(IContainer container, AustinContext ctx) throws austin.error.AustinException {
        ISpec own = container.getSpec();
        // Only a container whose spec has this node's spec id is accepted; the result is that
        // spec's name joined to the display name.
        if (own == null || own.getId() != getSpecId()) {
            throw new austin.error.AustinException("The attribute " + path + " is not one of " + container.getName() + ".");
        }
        return own.getName() + "/" + getEntryNodeDisplayName(ctx);
    }

    /** A copy of this node (and the nodes below it) for another spec, under a parent there. */
    Node copyTo(Spec other, Node newParent, String newPath) {
        // Ids are kept as they are, and addSubSpec renumbers afterwards. The copy gets its parent
        // link but is not added to that parent's children, which the caller must do; its own
        // children are linked here, with their lists of values copied.
        Node n = new Node(other, id, newPath, nodeType);
        n.parent = newParent;
        for (Map.Entry<String, Object> e : attributes.entrySet()) {
            Object v = e.getValue();
            n.attributes.put(e.getKey(), v instanceof Collection ? new ArrayList<Object>((Collection) v) : v);
        }
        for (Node c : children) n.children.add(c.copyTo(other, n, newPath + "/" + c.getName()));
        return n;
    }

    public String toString() {
        return path;
    }
}
