/*
 * Holds one facet value row of tctg_noa_node_attribute as a bean;
 * GenCtgNoaNodeAttributeTable.getBySpec returns a spec's rows valid at a version.
 */
package austin.gendb;

/** One value of an attribute (facet) of a node: a row of tctg_noa_node_attribute. */
public class GenCtgNoaNodeAttribute {

    private int nodeId;
    /**
     * The spec whose rows getBySpec selects.
     */
    private int specId;
    private String name;
    private String value;
    /**
     * Orders values sharing a node and name: getBySpec sorts by node, then name, then seq. Only a
     * setter exists for it.
     */
    private int seq;
    private int versionId;
    private int nextVersionId;

    public GenCtgNoaNodeAttribute() {
    }

    public int getNodeId() { return nodeId; }
    public void setNodeId(int nodeId) { this.nodeId = nodeId; }
    public int getSpecId() { return specId; }
    public void setSpecId(int specId) { this.specId = specId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public void setSeq(int seq) { this.seq = seq; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
    public void setNextVersionId(int nextVersionId) { this.nextVersionId = nextVersionId; }
}
