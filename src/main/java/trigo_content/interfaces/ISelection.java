package trigo_content.interfaces;

/**
 * A selection of items of a catalog: its condition is an SQL condition on the item rows (alias
 * itm) of the catalog's version, "" for every item; its rule is that condition, or the rule a
 * user wrote (a dynamic selection's, see SelectionRule).
 */
public interface ISelection {

    /**
     * -1 for a selection not yet saved.
     */
    int getId();

    String getName();

    /** The object group (access control group) of the selection: a saved one's, else its catalog's. */
    int getObjectGroupId();

    ICatalog getCatalog();

    /**
     * For a dynamic selection, this is the rule its user wrote, which can differ from
     * getCondition.
     */
    String getRule() throws Exception;

    /** The SQL condition on the item rows (alias itm) of the items the selection picks. */
    String getCondition() throws Exception;

    /** The kind of selection (SelectionTypeEnum db value): the entire catalog, a saved one, one made on the fly. */
    String getType();

    /** The items the selection picks (a trigo_content.common.ItemSet); readOnly: only to be looked at. */
    Object getItemSet(boolean readOnly) throws Exception;

    /** Deletes a saved selection; withDependents also what is built on it. */
    void delete(boolean withDependents) throws Exception;
}
