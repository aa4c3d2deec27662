package trigo_content.interfaces;

/**
 * A selection whose items are those matching a rule, such as a search's: built (unsaved, id -1)
 * or read, run (validate) and saved.
 */
public interface IDynamicSelection extends ISelection {

    /**
     * Id -1 marks an unsaved selection, which save writes as a new one with its own id.
     */
    void setId(int id);

    void setObjectGroupId(int objectGroupId);

    /** Runs the rule: the number of items it picks; an AustinException if the rule does not run. */
    int validate() throws Exception;

    /** Writes the selection: a new one gets its id, a saved one is overwritten. */
    void save() throws Exception;
}
