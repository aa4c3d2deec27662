package trigo_element.interfaces;

import java.util.List;

/**
 * An entry of a container (an item of a catalog, a category of a hierarchy): a name (its primary
 * key) and the values of the nodes of its container's spec.
 */
public interface IEntry extends IUnique, ISpecDriven, ITrigoObject {

    String getName();

    /** The container of the entry: an item's catalog, a category's hierarchy. */
    IContainer getContainer();

    void setName(String name);

    /** The key naming the entry in its container. */
    String getPrimaryKey();

    /** The values of a node, in their order (empty if none). */
    List getValues(int nodeId);

    /** Replaces the values of a node. */
    void setValues(int nodeId, List values);

    /** Starts keeping track of which inherited values the user overrides. */
    void initInheritOveride();

    /** The attributes (EntryNode) either entry has a value of. */
    default java.util.HashSet getUnionOfAttributes(IEntry other) {
        // A LinkedHashSet keeps the spec's node order, although callers see only a HashSet.
        java.util.HashSet attributes = new java.util.LinkedHashSet();
        for (Object n : getSpec().getNodes()) {
            INode node = (INode) n;
            // other may be null, and then only this entry's values count; && binds before ||.
            if (!getValues(node.getId()).isEmpty() || other != null && !other.getValues(node.getId()).isEmpty()) {
                attributes.add(new trigo_element.common.EntryNode(node));
            }
        }
        return attributes;
    }

    /** The first value of the node at a path, or null. */
    default String getAttributeValueUsingPath(String path) {
        INode node = getSpec().getINode(path);
        List values = node == null ? null : getValues(node.getId());
        // A missing node and an empty value list both give null; otherwise the first value is
        // turned into text.
        return values == null || values.isEmpty() ? null : String.valueOf(values.get(0));
    }
}
