package trigo_content.interfaces;

import java.util.HashMap;

import trigo_element.interfaces.IContainer;

/**
 * The access privileges of a role in a catalog or a hierarchy: the attribute collections the role
 * may see (V) or edit (E) in its entries. A role with none set in a container is not limited there.
 */
public interface ICtgAccessPrv {

    IContainer getContainer();

    /**
     * The privileges belong to this role in this container only. toDB replaces that pair's and no
     * others.
     */
    int getRoleId();

    /** The collections: id (String) to AttrGroupHolder, in order. */
    HashMap getHmAttrGroupHolder();

    /** Writes the privileges (mode 2), in place of those the role had in the container; none set takes them all. */
    void toDB(int mode) throws Exception;
}
