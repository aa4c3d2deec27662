/*
 * Plain bean for one version row: a no-argument constructor and a getter and setter for each
 * field. GenCtgVerVersionTable names this class to its GenTable base, casts the results of its
 * reads to it, and passes instances of it to insertBean and updateBean.
 */
package austin.gendb;

/** A version of a catalog or hierarchy, the open (latest) one or a frozen one: a row of tctg_ver_version. */
public class GenCtgVerVersion {

    /**
     * Matched as ver_id by getById, update and deleteAfter; getByContainer sorts on it in
     * descending order to put later versions first.
     */
    private int id;
    private int companyId;
    /**
     * With containerType, names the catalog or hierarchy this version belongs to; getByContainer
     * and deleteAfter filter on the pair, so both must be set for a row to be found.
     */
    private int containerId;
    private String containerType;
    private String type;
    private String name;
    private java.util.Date date;

    public GenCtgVerVersion() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getContainerId() { return containerId; }
    public void setContainerId(int containerId) { this.containerId = containerId; }
    public String getContainerType() { return containerType; }
    public void setContainerType(String containerType) { this.containerType = containerType; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public java.util.Date getDate() { return date; }
    public void setDate(java.util.Date date) { this.date = date; }
}
