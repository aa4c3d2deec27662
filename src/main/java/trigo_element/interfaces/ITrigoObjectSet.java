package trigo_element.interfaces;

import java.util.Iterator;

/** A set of objects of the model (the categories of a hierarchy...) a page walks through. */
public interface ITrigoObjectSet {

    Iterator getIterator();
}
