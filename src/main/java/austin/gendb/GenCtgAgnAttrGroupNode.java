package austin.gendb;

/** A spec or node taken into (or left out of) an attribute group: a row of tctg_agn_attr_group_node. */
public class GenCtgAgnAttrGroupNode {

    private int attrGroupId;
    private int specId;
    private int nodeId;
    private String included;
    private int versionId;
    private int nextVersionId;

    public GenCtgAgnAttrGroupNode() {
    }

    public int getAttrGroupId() { return attrGroupId; }
    public void setAttrGroupId(int attrGroupId) { this.attrGroupId = attrGroupId; }
    public int getSpecId() { return specId; }
    public void setSpecId(int specId) { this.specId = specId; }
    public int getNodeId() { return nodeId; }
    public void setNodeId(int nodeId) { this.nodeId = nodeId; }
    public String getIncluded() { return included; }
    public void setIncluded(String included) { this.included = included; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
    public int getNextVersionId() { return nextVersionId; }
    public void setNextVersionId(int nextVersionId) { this.nextVersionId = nextVersionId; }
}
