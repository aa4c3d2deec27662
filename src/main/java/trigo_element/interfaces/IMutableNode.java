package trigo_element.interfaces;

import austin.enum_.gen.NodeTypeEnum;

/** A node of a mutable spec. */
public interface IMutableNode extends INode {

    /**
     * Changes the node's NodeTypeEnum.
     */
    void setNodeType(NodeTypeEnum type);

    /**
     * Sets the position that getOrder reports among the siblings.
     */
    void setOrder(int order);

    /** Sets a facet (a String, or a Collection for an enumeration); null removes it. */
    void setAttributeValue(String name, Object value);

    /** Adds a value to an enumeration; for a one-valued facet it sets the value. */
    void addToAttributeValues(String name, String value);

    /** Swaps the node with the sibling before it. */
    void moveUp();

    /** Swaps the node with the sibling after it. */
    void moveDown();
}
