/*
 * Carries one spec map row as a bean, linking the source object srcId to the destination object
 * dstId under a name and a kind. GenCtgSmpSpecMapTable selects these beans by id, by name within a
 * company, or by kind, source and destination together.
 */
package austin.gendb;

/** A spec map between a source and a destination object (spec or catalog): a row of tctg_smp_spec_map. */
public class GenCtgSmpSpecMap {

    /**
     * The key that update and delete of the table class match against smp_id.
     */
    private int id;
    private int companyId;
    private String name;
    private String type;
    private int srcId;
    private int dstId;
    private int versionId;

    public GenCtgSmpSpecMap() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getSrcId() { return srcId; }
    public void setSrcId(int srcId) { this.srcId = srcId; }
    public int getDstId() { return dstId; }
    public void setDstId(int dstId) { this.dstId = dstId; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
}
