/*
 * Holds one object action: the id that grant rows refer to, its name, and the type of object it
 * acts on.
 */
package austin.gendb;

/** An object action a role may be granted, "<object type>__<action>": a row of tsec_oac_object_action. */
public class GenSecOacObjectAction {

    /**
     * Matched against cma_oac_id by the subquery in GenSecOacObjectActionTable.
     */
    private int id;
    private String name;
    private String objectType;

    public GenSecOacObjectAction() {
    }

    public GenSecOacObjectAction(int id, String name, String objectType) {
        this.id = id;
        this.name = name;
        this.objectType = objectType;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getObjectType() { return objectType; }
    public void setObjectType(String objectType) { this.objectType = objectType; }
}
