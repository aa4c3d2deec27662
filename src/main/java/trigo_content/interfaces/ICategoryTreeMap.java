package trigo_content.interfaces;

import austin.util.MultiTypeList;

import java.util.List;
import java.util.Set;

/** The map from the categories of a source hierarchy to categories of a destination hierarchy. */
public interface ICategoryTreeMap {

    /** The source hierarchy's id. */
    int getSrcId();

    /** The destination hierarchy's id. */
    int getDstId();

    /** The ids (Integer) of the source categories that are mapped. */
    Set getSrcCategoryIdSet();

    /** The ids of the destination categories a source category is mapped to (null if none). */
    MultiTypeList getDstCategoryIdList(int srcCategoryId);

    /**
     * Maps a source category to the destination categories (none: unmaps it), writing at once, and
     * puts the items of the source category into the destination categories.
     */
    void setMappings(ICategory src, List dstCategories) throws Exception;

    /** Removes the map. */
    void delete() throws Exception;
}
