package trigo_content.interfaces;

import austin.context.AustinContext;

import java.util.List;

import trigo_element.interfaces.IEntry;
import trigo_element.interfaces.IVersioned;

/** An item of a catalog, read at a version, with the categories of the catalog's hierarchies it is in. */
public interface IItem extends IEntry, IVersioned {

    /**
     * The catalog whose version the item was read at. getCategories looks up its hierarchies here.
     */
    ICatalog getCatalog();

    int getCatalogId();

    /** The name the item is shown under: the value of its catalog's display attribute, else its primary key. */
    String getDisplayName();

    /** The first value of the node at the path ("Spec/attr"), or null. */
    String getAttributeValue(String path);

    void setAttributeValue(String path, String value);

    /** Adds the item to a category (written when the item is saved). */
    void addToCategoryMapAndCCMCategories(ICategory category);

    /** Takes the item out of the categories of a hierarchy (written when the item is saved). */
    void removeFromCategories(int categoryTreeId);

    /** The categories of the item: int[] {hierarchy id, category id}. */
    List getCategoryIds();

    /** The ids (Integer) of the item's categories in a hierarchy. */
    java.util.ArrayList getCategoryIdsForCategoryTreeId(int categoryTreeId);

    /** Whether a selection the user may see makes the item visible though the catalog's group does not. */
    boolean isAccessibleAfterFilteredWithSelectionACGs();

    /**
     * The errors of the item's values against its catalog's spec (required values, types, lengths,
     * enumerations, validation rules), each "path: message"; empty when the item is valid.
     */
    List validate(AustinContext ctx) throws Exception;

    /** Writes the item in its catalog's open version: a new item, or what changed. */
    void save() throws Exception;

    /** Deletes the item from the catalog's open version (the frozen versions keep it). */
    void delete() throws Exception;

    /** Whether the item's values or categories differ from those it was read with. */
    boolean isModified();

    /** A new item with this item's values; withCategories keeps its categories. */
    IEntry cloneEntry(boolean withCategories);

    /** The categories of the item (ICategory), in the catalog's hierarchies. */
    default java.util.ArrayList getCategories() throws Exception {
        java.util.ArrayList categories = new java.util.ArrayList();
        // Each entry is int[] {hierarchy id, category id}.
        for (Object o : getCategoryIds()) {
            int[] c = (int[]) o;
            // A pair whose hierarchy is not among the catalog's is skipped. An unknown category id
            // in a known hierarchy makes getCategory throw an AustinException.
            ICategoryTree tree = getCatalog().getCategoryTree(c[0]);
            if (tree != null) categories.add(tree.getCategory(c[1]));
        }
        return categories;
    }

    /** The ids (as text) of the attributes of the item's spec that hold values (nodes without children), in the spec's order. */
    default List getOrderedAttributeList() {
        List ids = new java.util.ArrayList();
        for (Object o : getSpec().getNodes()) {
            trigo_element.interfaces.INode n = (trigo_element.interfaces.INode) o;
            // The root (no parent) and nodes with children are left out. In Root/Address/City,
            // only City is listed.
            if (n.getParent() != null && n.getChildren().isEmpty()) ids.add(String.valueOf(n.getId()));
        }
        return ids;
    }

    /** The first value of a node, or null. */
    default String getAttributeValue(int nodeId) {
        List v = getValues(nodeId);
        // Only the first of several values is returned, as text.
        return v.isEmpty() ? null : String.valueOf(v.get(0));
    }

    /** Makes the item one of another id (-1: a new item, written as such by save). */
    void setId(int id);

    /** The node of the item's spec of an id, or null. */
    default trigo_element.interfaces.INode getNode(int nodeId) {
        // null when the spec has no node of that id.
        return getSpec().getINode(nodeId);
    }

    /** Gives a node its one value (none for an empty one). */
    default void setAttributeValue(int nodeId, trigo_element.common.AttrValue value) {
        List values = new java.util.ArrayList();
        // A null or empty value leaves the list empty, so the node ends up with no values. A null
        // AttrValue fails here.
        if (value.getValue() != null && value.getValue().length() > 0) values.add(value.getValue());
        // Every value of the node is replaced, by one value or by none.
        setValues(nodeId, values);
    }

    /** Gives the node at a path ("Spec/attr") its one value. */
    default void setAttributeValueUsingPath(String path, String value) {
        // The same as setAttributeValue(String, String).
        setAttributeValue(path, value);
    }
}
