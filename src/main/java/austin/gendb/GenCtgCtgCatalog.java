/*
 * Holds one catalog row of tctg_ctg_catalog as a bean that is also a DbContainer, the same base
 * that hierarchies extend.
 */
package austin.gendb;

/** A catalog: a row of tctg_ctg_catalog. */
public class GenCtgCtgCatalog extends trigo_element.common.DbContainer {

    /**
     * The key that GenCtgCtgCatalogTable.update and delete use; both match on ctg_id alone.
     */
    private int id;
    private int companyId;
    private String name;
    private int specId;
    private int objectGroupId;

    public GenCtgCtgCatalog() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getSpecId() { return specId; }
    public void setSpecId(int specId) { this.specId = specId; }
    public int getObjectGroupId() { return objectGroupId; }
    public void setObjectGroupId(int objectGroupId) { this.objectGroupId = objectGroupId; }
}
