package trigo_element.interfaces;

import java.util.Iterator;

/** A set of objects of the model (the categories of a hierarchy, items...) a page walks through. */
public interface ITrigoObjectSet {

    /**
     * The objects themselves; getIdSource gives only their ids.
     */
    Iterator getIterator();

    /** The ids of the objects, in the order of the set. */
    IIdSource getIdSource();
}
