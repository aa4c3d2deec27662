package austin.gendb;

/** A value of a category: of a spec node (nodeId) or of a system attribute (nodeId -1, name), valid from one version to the next: a row of tctg_caa_category_attribute. */
public class GenCtgCaaCategoryAttribute {

    private int companyId;
    private int catTreeId;
    private int categoryId;
    /**
     * -1 for a system attribute, which is then told apart by name.
     */
    private int nodeId;
    private String name;
    /**
     * Orders several values of one node or name (see getByTree).
     */
    private int seq;
    private String value;
    /**
     * The row holds from versionId until nextVersionId. seq and nextVersionId have setters only.
     */
    private int versionId;
    private int nextVersionId;

    public GenCtgCaaCategoryAttribute() {
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getCatTreeId() { return catTreeId; }
    public void setCatTreeId(int catTreeId) { this.catTreeId = catTreeId; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public int getNodeId() { return nodeId; }
    public void setNodeId(int nodeId) { this.nodeId = nodeId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setSeq(int seq) { this.seq = seq; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
    public void setNextVersionId(int nextVersionId) { this.nextVersionId = nextVersionId; }
}
