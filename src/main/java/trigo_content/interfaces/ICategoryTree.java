package trigo_content.interfaces;

import austin.context.AustinContext;
import austin.enum_.gen.CategoryTreeTypeEnum;
import austin.enum_.gen.SaveEventTypeEnum;

import java.util.ArrayList;

import trigo_element.interfaces.IContainer;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.ISpec;

/**
 * A hierarchy (category tree): categories below a root category, described by a spec, with a
 * display and a path attribute (spec nodes), kept in versions. A hierarchy read at an earlier
 * version is not modifiable. Changes are kept in memory until toDB.
 */
public interface ICategoryTree extends IContainer {

    AustinContext getContext();

    /**
     * toDB throws an AustinException when another hierarchy already uses the name.
     */
    void setName(String name);

    CategoryTreeTypeEnum getCategoryTreeTypeEnum();

    void setCategoryTreeTypeEnum(CategoryTreeTypeEnum type);

    /**
     * The object group (access control group) the hierarchy is put into.
     */
    void setObjectGroupId(int objectGroupId);

    /**
     * The spec describes the categories. The display and path attributes must be nodes of this
     * spec.
     */
    void setSpec(ISpec spec);

    /**
     * getPrettyName shows this node's value; a category with no value for it shows its name.
     */
    void setDisplayAttribute(INode node);

    /** Sets the display attribute by the id (as text) of a node of the spec. */
    void setDisplayAttributeId(String nodeId);

    /** The spec node whose values make the category paths. */
    INode getPathAttribute();

    void setPathAttribute(INode node);

    void setInheritanceOption(boolean inheritance);

    /** Whether items may only be put into categories without children. */
    boolean itemsOnlyOnLeaves();

    /**
     * true: items may only go into categories without children.
     */
    void itemsOnlyOnLeaves(boolean onlyOnLeaves);

    /** The first value of an attribute, or null. */
    String getAttributeValue(String name);

    /** Sets an attribute to one value ("" or null removes it). */
    void setAttributeValue(String name, String value);

    void addToAttributeValues(String name, String value);

    void deleteAttribute(String name);

    /** The names of the scripts set as the hierarchy's script attributes. */
    String[] getScriptNames();

    /** Whether a user (the session's or a job's) has locked the hierarchy. */
    boolean isLocked() throws Exception;

    /** Whether the hierarchy may be changed: the latest version, not locked. */
    boolean isModifiable() throws Exception;

    /** Makes the root category of a new hierarchy, named after it. */
    void setNewRootCategory();

    /**
     * For a new hierarchy, setNewRootCategory makes the root.
     */
    ICategory getRootCategory() throws Exception;

    /** A category of the hierarchy; an AustinException if it has none of that id. */
    ICategory getCategory(int categoryId) throws Exception;

    /** A new category (not yet below any category) of that name and display value. */
    ICategory newCategory(String name, String displayValue) throws Exception;

    /**
     * Writes the hierarchy: mode 0 inserts a new one, 2 writes the changes as a new version.
     * Invalid category values are added to errors (nothing is written then); a hierarchy name
     * already in use is an AustinException.
     */
    void toDB(int mode, ArrayList errors, SaveEventTypeEnum event) throws Exception;

    /** Why the hierarchy cannot be deleted (catalogs or categorization maps use it), or null if it can. */
    String checkIfCanDelete(int mode) throws Exception;

    /** The map from this hierarchy to another (empty if there is none yet). */
    ICategoryTreeMap getCategoryTreeMap(ICategoryTree dst) throws Exception;

    /** The categories of the hierarchy (ICategory), as a set to walk through. */
    trigo_element.interfaces.ITrigoObjectSet getCategorySet() throws Exception;
}
