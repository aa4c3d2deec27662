package austin.gendb;

/** A node of a spec's attribute tree in one range of versions; its name is its path: a row of tctg_nod_node. */
public class GenCtgNodNode {

    private int id;
    private int specId;
    private String name;
    private String type;
    /**
     * This row is the node from versionId to nextVersionId; an id can have one row for each range.
     */
    private int versionId;
    private int nextVersionId;

    public GenCtgNodNode() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getSpecId() { return specId; }
    public void setSpecId(int specId) { this.specId = specId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
    public void setNextVersionId(int nextVersionId) { this.nextVersionId = nextVersionId; }
}
