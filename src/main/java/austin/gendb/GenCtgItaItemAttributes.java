/*
 * Holds one value row of tctg_ita_item_attributes as a bean; GenCtgItaItemAttributesTable reads an
 * item's values at a version and inserts new rows.
 */
package austin.gendb;

/** One value of an attribute (node) of an item at a version: a row of tctg_ita_item_attributes. */
public class GenCtgItaItemAttributes {

    private int companyId;
    private int catalogId;
    private int itemId;
    private int nodeId;
    /**
     * Sets apart several values of one node; getByItem sorts by node and then occurrence, so they
     * come back in occurrence order. It has no getter here.
     */
    private int occurrence;
    private String value;
    /**
     * getByItem keeps a row at version v only when versionId <= v <= nextVersionId, both ends
     * included.
     */
    private int versionId;
    private int nextVersionId;

    public GenCtgItaItemAttributes() {
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getCatalogId() { return catalogId; }
    public void setCatalogId(int catalogId) { this.catalogId = catalogId; }
    public int getItemId() { return itemId; }
    public void setItemId(int itemId) { this.itemId = itemId; }
    public int getNodeId() { return nodeId; }
    public void setNodeId(int nodeId) { this.nodeId = nodeId; }
    public void setOccurrence(int occurrence) { this.occurrence = occurrence; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
    public void setNextVersionId(int nextVersionId) { this.nextVersionId = nextVersionId; }
}
