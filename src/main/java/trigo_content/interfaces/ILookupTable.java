package trigo_content.interfaces;

import java.util.List;

import trigo_element.interfaces.ICacheable;
import trigo_element.interfaces.INode;
import trigo_element.interfaces.IUnique;

/**
 * A lookup table: a catalog of a lookup spec whose items are its rows, each found by its key (the
 * value of the spec's primary key), read at a version of the catalog. Its type is its kind
 * (a CatalogAttributeEnum db value: LOOKUP_SINGLE_STRING...).
 */
public interface ILookupTable extends IUnique, ICacheable {

    /**
     * The rows are this catalog's items, read at the version the table was read at.
     */
    ICatalog getCatalog();

    /** The attribute whose value is a row's key. */
    INode getKeyNode();

    /** The attributes of a row (the spec's attribute nodes, in its order). */
    List getColumns();

    /** The rows (the ids of their items), by key. */
    int[] getRowIds();

    /** The (first) value of an attribute of a row, "" if it has none. */
    String getValue(int rowId, INode column);

    /** When the rows were last changed (the catalog's LAST_MODIFIED), as the table was read. */
    String getLastModified();
}
