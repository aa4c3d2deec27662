/*
 * Holds one parent/child link of tctg_noh_node_hierarchy as a bean;
 * GenCtgNohNodeHierarchyTable.getBySpec returns a spec's links valid at a version.
 */
package austin.gendb;

/** A parent/child link of a spec's nodes with the child's place: a row of tctg_noh_node_hierarchy. */
public class GenCtgNohNodeHierarchy {

    private int specId;
    private int parentNodeId;
    private int childNodeId;
    /**
     * Place of the child under its parent: getBySpec sorts by parent node and then this value, so
     * each parent's children come out in their order.
     */
    private int order;
    private int versionId;
    private int nextVersionId;

    public GenCtgNohNodeHierarchy() {
    }

    public int getSpecId() { return specId; }
    public void setSpecId(int specId) { this.specId = specId; }
    public int getParentNodeId() { return parentNodeId; }
    public void setParentNodeId(int parentNodeId) { this.parentNodeId = parentNodeId; }
    public int getChildNodeId() { return childNodeId; }
    public void setChildNodeId(int childNodeId) { this.childNodeId = childNodeId; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
    public void setNextVersionId(int nextVersionId) { this.nextVersionId = nextVersionId; }
}
