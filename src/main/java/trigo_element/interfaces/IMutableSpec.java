package trigo_element.interfaces;

/** A spec that can be changed and written to the database. */
public interface IMutableSpec extends ISpec {

    /**
     * Takes effect in the database only when toDB writes the spec.
     */
    void setName(String name);

    /** The spec's type: a SpecTypeEnum db value. */
    void setType(String type);

    /**
     * The company the spec belongs to once it is written.
     */
    void setCompanyId(int companyId);

    /** Sets a spec attribute; null removes it. */
    void setAttributeValue(String name, String value);

    /**
     * Sets the primary key node by its id; SpecView passes -1 for none, the value
     * getPrimaryKeyAttribute reports then.
     */
    void setPrimaryKeyAttribute(int nodeId);

    /**
     * Adds a node at a path; its parent path must have a node (a path without "/" makes the root).
     * A node already at that path is returned as it is.
     */
    INode newNode(String path);

    /** Removes the node at the path and the nodes below it. */
    void removeNode(String path);

    /** Gives the node at the path a new name; the paths of the nodes below it follow. */
    void renameNode(String path, String newName);

    /**
     * Writes the spec: mode 0 inserts it, 1 deletes it, 2 writes a new version of it. Returns the
     * spec's id, or 0 when it is not written: its name is taken (0), it is in use (1), or a node
     * it drops is in use (2).
     */
    int toDB(int mode) throws Exception;
}
