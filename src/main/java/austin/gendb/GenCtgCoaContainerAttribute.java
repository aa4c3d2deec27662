package austin.gendb;

/** One value of an attribute of a container (catalog or hierarchy): a row of tctg_coa_container_attribute. */
public class GenCtgCoaContainerAttribute {

    /**
     * This bean has no company field, so the container id alone picks the container.
     */
    private int containerId;
    private String name;
    private String value;
    /**
     * Orders the values of one attribute name. getByContainer sorts by name and then by this.
     */
    private int seq;

    public GenCtgCoaContainerAttribute() {
    }

    public int getContainerId() { return containerId; }
    public void setContainerId(int containerId) { this.containerId = containerId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public void setSeq(int seq) { this.seq = seq; }
}
