package trigo_element.interfaces;

import java.util.HashMap;

/**
 * A container of entries (a catalog of items, a hierarchy of categories): driven by a spec, in an
 * object group (access control group), with attributes of its own (name to values).
 */
public interface IContainer extends IUnique, INamed, IVersioned, ISpecDriven {

    int getObjectGroupId();

    /** The spec node whose value names an entry on screen. */
    INode getDisplayAttribute();

    /** The container's attributes: name to ArrayList of values. */
    HashMap getAttributes();

    /** Whether an attribute is one the system keeps (not one a user added). */
    boolean isSystemAttribute(String name);
}
