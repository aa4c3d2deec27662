/*
 * Holds one value of a hierarchy attribute as a plain bean, together with the versions in which it
 * holds.
 */
package austin.gendb;

/** A value of an attribute of a hierarchy, valid from one version to the next: a row of tctg_cta_categ_tree_attribute. */
public class GenCtgCtaCategTreeAttribute {

    private int companyId;
    private int catTreeId;
    private String name;
    private String value;
    /**
     * Orders the values of an attribute that has several;
     * GenCtgCtaCategTreeAttributeTable.getByTree sorts by name and then by this field.
     */
    private int seq;
    /**
     * Valid from versionId to nextVersionId inclusive, with nextVersionId set to
     * GenCtgCtrPartTable.CURRENT while the value is current.
     */
    private int versionId;
    private int nextVersionId;

    public GenCtgCtaCategTreeAttribute() {
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getCatTreeId() { return catTreeId; }
    public void setCatTreeId(int catTreeId) { this.catTreeId = catTreeId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public void setSeq(int seq) { this.seq = seq; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
    public void setNextVersionId(int nextVersionId) { this.nextVersionId = nextVersionId; }
}
