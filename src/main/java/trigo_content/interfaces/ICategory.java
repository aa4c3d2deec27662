package trigo_content.interfaces;

import java.util.List;
import java.util.Map;

import trigo_element.interfaces.IEntry;
import trigo_element.interfaces.INamed;

/**
 * A category (node) of a hierarchy: an entry with parents and children. Changes are kept in memory
 * and written by the hierarchy's toDB.
 */
public interface ICategory extends IEntry, INamed {

    /**
     * The hierarchy the category is in. IItem.getCategoryIds pairs this id with the category id as
     * {hierarchy id, category id}. The category's changes are written by that hierarchy's toDB.
     */
    int getCategoryTreeId();

    /** Whether the category has not been written yet. */
    boolean isNewCategory();

    /** The parents: their ids (as text) to the categories. */
    Map getParents();

    /** The children in their order. */
    List getChildren();

    /** Puts a category below this one. */
    void addChild(ICategory child);

    /** The value of the hierarchy's display attribute, the name when there is none. */
    String getPrettyName();

    /** Marks the values to be written by the next toDB. */
    void markForAttribUpdate();

    /** Marks the links to the parents to be written by the next toDB (and those of the children). */
    void markForPathUpdate(boolean withChildren);

    /** Makes the category a new one, a copy of this one, with a new id. */
    void setIdForClone();

    /** Lets items of an item spec (of the given catalogs, '|'-separated ids) go into this category. */
    void addItemSpecById(int specId, String catalogIds);

    /** The catalogs ('|'-separated ids) whose items of an item spec may go into this category, or "". */
    String getCtgIdsForItemSpecId(int specId);

    /**
     * Every path from the root to this category, sorted: pairs of the path of display names joined
     * by displayDelimiter and the path of names joined by rawDelimiter.
     */
    List getFullDisplayPathsAndRawPathsSorted(String displayDelimiter, String rawDelimiter);

    /** Every path from the root to this category, sorted, joined by the delimiter: of display names (display true) or names. */
    java.util.ArrayList getFullPaths(String delimiter, boolean display);

    /** A system attribute of the category (such as a localized display name), or null. */
    String getSysAttribute(String name);
}
