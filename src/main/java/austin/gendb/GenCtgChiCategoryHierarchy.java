/*
 * Holds one parent-to-child link of a hierarchy as a plain bean, one row of
 * tctg_chi_category_hierarchy.
 */
package austin.gendb;

/** A link from a parent category to a child, valid from one version to the next: a row of tctg_chi_category_hierarchy. */
public class GenCtgChiCategoryHierarchy {

    private int companyId;
    private int catTreeId;
    private int parentId;
    private int childId;
    /**
     * Position of the child among the children of the same parent;
     * GenCtgChiCategoryHierarchyTable.getByTree sorts by parent id and then by this value.
     */
    private int order;
    /**
     * A link is valid from versionId to nextVersionId, both included; a current link has
     * nextVersionId GenCtgCtrPartTable.CURRENT, and one replaced at version 5 gets nextVersionId
     * 4.
     */
    private int versionId;
    private int nextVersionId;

    public GenCtgChiCategoryHierarchy() {
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getCatTreeId() { return catTreeId; }
    public void setCatTreeId(int catTreeId) { this.catTreeId = catTreeId; }
    public int getParentId() { return parentId; }
    public void setParentId(int parentId) { this.parentId = parentId; }
    public int getChildId() { return childId; }
    public void setChildId(int childId) { this.childId = childId; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
    public void setNextVersionId(int nextVersionId) { this.nextVersionId = nextVersionId; }
}
