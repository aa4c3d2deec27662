/*
 * Holds one hierarchy as a bean that is also a DbContainer, the same base as catalogs, so both can
 * be handled as containers.
 */
package austin.gendb;

import trigo_element.common.DbContainer;

/** A hierarchy (category tree) of a company: a row of tctg_ctr_category_tree. */
public class GenCtgCtrCategoryTree extends DbContainer {

    private int id;
    private int companyId;
    private String name;
    private String type;
    private int objectGroupId;
    private int specId;
    /**
     * Not filled by the five-argument constructor; set it through setVersionId.
     */
    private int versionId;

    public GenCtgCtrCategoryTree() {
    }

    /**
     * Leaves specId and versionId at 0, so they need their setters when a row must carry them.
     */
    public GenCtgCtrCategoryTree(int id, int companyId, String name, String type, int objectGroupId) {
        this.id = id;
        this.companyId = companyId;
        this.name = name;
        this.type = type;
        this.objectGroupId = objectGroupId;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getObjectGroupId() { return objectGroupId; }
    public void setObjectGroupId(int objectGroupId) { this.objectGroupId = objectGroupId; }
    public int getSpecId() { return specId; }
    public void setSpecId(int specId) { this.specId = specId; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
}
