package austin.gendb;

/** A spec map as an object map, its source and destination objects: a row of the view tctg_obm_object_map (over tctg_smp_spec_map). */
public class GenCtgObmObjectMap {

    private int id;
    private int companyId;
    private String name;
    private String type;
    /**
     * Neither object has a setter, and dstObjectId has no getter either, so a bean built by its
     * constructor keeps both at 0.
     */
    private int srcObjectId;
    private int dstObjectId;
    /**
     * Unlike the versioned tables above, this row carries no next version.
     */
    private int versionId;

    public GenCtgObmObjectMap() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getSrcObjectId() { return srcObjectId; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
}
