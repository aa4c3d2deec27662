package austin.gendb;

/** An attribute of a spec (type, primary key, file type...) in one range of versions: a row of tctg_spa_spec_attribute. */
public class GenCtgSpaSpecAttribute {

    private int specId;
    private String name;
    private String value;
    /**
     * A row is valid from versionId up to, but not including, nextVersionId.
     */
    private int versionId;
    private int nextVersionId;

    public GenCtgSpaSpecAttribute() {
    }

    public int getSpecId() { return specId; }
    public void setSpecId(int specId) { this.specId = specId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
    /**
     * CURRENT (999999999) marks a row that is still current; endVersion replaces it with the
     * version that ends the row.
     */
    public void setNextVersionId(int nextVersionId) { this.nextVersionId = nextVersionId; }
}
