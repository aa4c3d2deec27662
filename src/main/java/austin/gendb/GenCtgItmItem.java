/*
 * Holds one version range of an item of tctg_itm_item as a bean, read and inserted by
 * GenCtgItmItemTable.
 */
package austin.gendb;

/** An item of a catalog at a version: a row of tctg_itm_item. */
public class GenCtgItmItem {

    private int companyId;
    /**
     * The catalog of the item: GenCtgItmItemTable matches itm_container_id against its catalogId
     * argument.
     */
    private int containerId;
    private int id;
    private String primaryKey;
    private int versionId;
    /**
     * GenCtgItmItemTable.CURRENT, 999999999, marks a current row; reads at version v take rows
     * with versionId <= v <= this value.
     */
    private int nextVersionId;

    public GenCtgItmItem() {
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getContainerId() { return containerId; }
    public void setContainerId(int containerId) { this.containerId = containerId; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getPrimaryKey() { return primaryKey; }
    public void setPrimaryKey(String primaryKey) { this.primaryKey = primaryKey; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
    public void setNextVersionId(int nextVersionId) { this.nextVersionId = nextVersionId; }
}
