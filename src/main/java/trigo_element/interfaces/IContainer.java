package trigo_element.interfaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import trigo_workflow.interfaces.ICollaborationArea;

/**
 * A container of entries (a catalog of items, a hierarchy of categories): driven by a spec, in an
 * object group (access control group), with attributes of its own (name to values).
 */
public interface IContainer extends IUnique, INamed, IVersioned, ISpecDriven {

    int getObjectGroupId();

    /** The kind of container, as getTypeEnum (the entry preview reads it under this name). */
    default Object getContainerType() {
        // Delegates, so a container that overrides getTypeEnum changes this too.
        return getTypeEnum();
    }

    /** The spec node whose value names an entry on screen. */
    INode getDisplayAttribute();

    /** The container's attributes: name to ArrayList of values. */
    HashMap getAttributes();

    /** Whether an attribute is one the system keeps (not one a user added). */
    boolean isSystemAttribute(String name);

    /** The values of an attribute (empty if none). */
    ArrayList getAttributeValues(String name);

    /** Sets the display attribute by the id (as text) of a node of the spec ("" for none). */
    void setDisplayAttributeId(String nodeId);

    /** The names of the scripts (trigger scripts) the container may run on its entries. */
    String[] getScriptNames();

    /** The collaboration areas working on the container's entries. */
    ICollaborationArea[] getCollaborationAreas() throws Exception;

    /** Whether the container is a collaboration area's own (it has the attribute naming the area). */
    default boolean isCollaborationArea() {
        // Both null and an empty list mean the container is no area's own.
        ArrayList area = getAttributeValues(trigo_workflow.common.CollaborationArea.CONTAINER_ATTRIBUTE);
        return area != null && !area.isEmpty();
    }

    /** The kind of container: a hierarchy or a catalog. */
    default austin.enum_.gen.ContainerTypeEnum getTypeEnum() {
        // Any container that is not an ICategoryTree counts as a catalog, so a new kind of
        // hierarchy must implement ICategoryTree or override this.
        return this instanceof trigo_content.interfaces.ICategoryTree ? austin.enum_.gen.ContainerTypeEnum.CATEGORY_TREE_ENUM
            : austin.enum_.gen.ContainerTypeEnum.CATALOG_ENUM;
    }

    /** The attributes and grouping nodes of the container's spec, below its root, in the spec's order. */
    default List getOrderedPrimaryAttributeAndGroupingNodes() {
        // Stays empty when the container has no spec.
        List<INode> nodes = new ArrayList<INode>();
        if (getSpec() != null) {
            // The root has no parent, so it is left out; getNodes is in tree order, so parents
            // come before their children.
            for (Object o : getSpec().getNodes()) if (((INode) o).getParent() != null) nodes.add((INode) o);
        }
        return nodes;
    }

    /**
     * The attributes and grouping nodes of the secondary specs the container's entries carry, in
     * order; a container carries none unless it says otherwise.
     */
    default List getOrderedSecondaryAttributeAndGroupingNodes() {
        // A new empty list on each call.
        return new ArrayList<INode>();
    }
}
