/*
 * Holds one category of a hierarchy as plain fields: its id, company, hierarchy (catTreeId), name
 * and the range of versions for which it is valid.
 */
package austin.gendb;

/** A category of a hierarchy, valid from one version to the next: a row of tctg_cat_category. */
public class GenCtgCatCategory {

    private int id;
    private int companyId;
    private int catTreeId;
    private String name;
    /**
     * versionId and nextVersionId bound the versions at which this row is valid; nextVersionId can
     * be set here but not read.
     */
    private int versionId;
    private int nextVersionId;

    public GenCtgCatCategory() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getCatTreeId() { return catTreeId; }
    public void setCatTreeId(int catTreeId) { this.catTreeId = catTreeId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
    public void setNextVersionId(int nextVersionId) { this.nextVersionId = nextVersionId; }
}
