package trigo_content.interfaces;

import java.util.ArrayList;

import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.INamed;
import trigo_element.interfaces.ISpecDriven;
import trigo_element.interfaces.IUnique;
import trigo_element.interfaces.IVersioned;

/**
 * A catalog: items a spec describes, in versions, categorized in hierarchies (the primary one
 * first). A catalog read at a version (not 999999999) is not the latest one and cannot be changed.
 */
public interface ICatalog extends ISpecDriven, IUnique, INamed, IContainer, IVersioned {

    /** Whether the catalog is a lookup table. */
    boolean isLkp();

    /** Whether the catalog is read as it is now (not at an earlier version). */
    boolean isLatest();

    /** Whether a long task (a rollback, a delete) holds the catalog's lock. */
    boolean isLocked();

    /** Whether the catalog's items may be changed: the latest catalog, not locked. */
    boolean isModifiable();

    /**
     * On a new catalog, toDB mode 0 needs this name to be free.
     */
    void setName(String name);

    /** Puts the catalog into an object group (access control group), written by toDB. */
    void setObjectGroupId(int objectGroupId);

    /** The first value of an attribute, or null. */
    String getAttributeValue(String name);

    /**
     * getAttributeValue reads back only the first value of the attribute; addToAttributeValues
     * adds further ones.
     */
    void setAttributeValue(String name, String value);

    void addToAttributeValues(String name, String value);

    void deleteAttribute(String name);

    boolean getOrdered();

    void setOrdered(boolean ordered);

    boolean hasInheritanceDefined();

    /** The node whose value relates an item to the item it inherits from, or -1. */
    int getInheritanceKeyNodeId();

    /**
     * The same hierarchy that getCategoryTreeList gives first.
     */
    ICategoryTree getPrimaryCategoryTree() throws Exception;

    /** The hierarchies of the catalog, the primary one first. */
    ArrayList getCategoryTreeList() throws Exception;

    /** The ids (as texts) of the hierarchies of the catalog, the primary one first. */
    ArrayList getCategoryTreeListIds();

    /** A hierarchy of the catalog, or null. */
    ICategoryTree getCategoryTree(int categoryTreeId) throws Exception;

    void addToCategoryTreeList(ICategoryTree tree);

    void removeFromCategoryTreeList(ICategoryTree tree);

    /** Links an attribute (node) of the catalog's spec to the unique attribute of another catalog. */
    void addLinkedCatalog(int dstCatalogId, int srcNodeId, int dstNodeId) throws Exception;

    /**
     * A link is removed by its source attribute alone; the destination catalog and node are not
     * given.
     */
    void deleteLinkedCatalog(int srcNodeId) throws Exception;

    /** The item at the catalog's version, or null. */
    IItem getItemById(int itemId) throws Exception;

    /** A new item of the catalog, not yet written. */
    IItem newItem();

    /** Puts a new catalog on a spec. */
    void setSpec(trigo_element.interfaces.ISpec spec);

    /** The id of the item of a primary key at the catalog's version, or -1. */
    int getItemIdByPrimaryKey(String primaryKey) throws Exception;

    /** Writes the catalog: 0 inserts it (its name must be free), 1 deletes it and its items, 2 updates it. */
    int toDB(int mode) throws Exception;
}
