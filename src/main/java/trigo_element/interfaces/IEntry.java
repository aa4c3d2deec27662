package trigo_element.interfaces;

import java.util.List;

/**
 * An entry of a container (an item of a catalog, a category of a hierarchy): a name (its primary
 * key) and the values of the nodes of its container's spec.
 */
public interface IEntry extends IUnique, ISpecDriven {

    String getName();

    void setName(String name);

    /** The key naming the entry in its container. */
    String getPrimaryKey();

    /** The values of a node, in their order (empty if none). */
    List getValues(int nodeId);

    /** Replaces the values of a node. */
    void setValues(int nodeId, List values);

    /** Starts keeping track of which inherited values the user overrides. */
    void initInheritOveride();
}
