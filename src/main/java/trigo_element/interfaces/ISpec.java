package trigo_element.interfaces;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A spec: a named tree of attribute nodes describing entries (items, categories, file rows,
 * lookup rows). Nodes are reached by id or by path ("Root/group/attribute"); the spec's own
 * attributes (TYPE, PRIMARY_KEY, FILE_TYPE...) by name.
 */
public interface ISpec extends IUnique, INamed, IVersioned, ICacheable, ISpecDriven {

    int getCompanyId();

    /** The value of a spec attribute (SpecAttributeEnum, CommonAttributesEnum), or null. */
    String getAttributeValue(String name);

    /** Every node by its path, in the order of the tree (parents before children). */
    HashMap getPathMap();

    /** Every node in the order of the tree. */
    List getNodes();

    /** The nodes of the spec whose facet has the value (such as LINK_TO_CATALOG "yes"), in the order of the tree. */
    java.util.ArrayList getNodesWithAttributeValue(austin.enum_.gen.SchemaFacetEnum facet, String value);

    /**
     * The node with that id.
     */
    INode getINode(int nodeId);

    /**
     * The node at that path, or null when there is none; getNodeIdFromPath relies on this.
     */
    INode getINode(String path);

    /** The root node (named after the spec when the spec has none yet). */
    INode getRootNode();

    /** The id of the primary key node, or -1. */
    int getPrimaryKeyAttribute();

    /** Whether a node of the spec is localized. */
    boolean isLocalized();

    /** The spec's default locale (attribute DEFAULT_LOCALE), or null. */
    Locale getDefaultLocale();

    /** The ids (as text) of the attributes of the spec, the leaf nodes, in the order of the tree. */
    java.util.ArrayList getOrderedAttributeList();

    /** The id of the node at a path, or -1. */
    default int getNodeIdFromPath(String path) {
        // A path with no node gives -1, the same value that means "none" for a primary key.
        INode n = getINode(path);
        return n == null ? -1 : n.getId();
    }
}
