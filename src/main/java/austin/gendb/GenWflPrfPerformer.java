package austin.gendb;

/** A performer (user or role) of a step, or an administrator of a collaboration area: a row of twfl_prf_performer. */
public class GenWflPrfPerformer {

    /**
     * Has a setter only: rows are selected by the owner id, not read back through it.
     */
    private int ownerId;
    /**
     * Tells whether performerId is a user or a role.
     */
    private String type;
    private int performerId;
    private String name;

    public GenWflPrfPerformer() {
    }

    public void setOwnerId(int ownerId) { this.ownerId = ownerId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getPerformerId() { return performerId; }
    public void setPerformerId(int performerId) { this.performerId = performerId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
