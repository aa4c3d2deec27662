package austin.gendb;

/** A link of a hierarchy map: a category of the source hierarchy mapped to one of the destination, valid from one version to the next: a row of tctg_ccm_category_category_map. */
public class GenCtgCcmCategoryCategoryMap {

    private int companyId;
    private int srcCtrId;
    private int srcCatId;
    private int dstCtrId;
    private int dstCatId;
    /**
     * The first version at which the link holds. It stays set when the link is ended.
     */
    private int versionId;
    /**
     * This is GenCtgCtrPartTable.CURRENT while the link is current. After that it is the last
     * version the link holds at, one less than the version that replaced it.
     */
    private int nextVersionId;

    public GenCtgCcmCategoryCategoryMap() {
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public void setSrcCtrId(int srcCtrId) { this.srcCtrId = srcCtrId; }
    public int getSrcCatId() { return srcCatId; }
    public void setSrcCatId(int srcCatId) { this.srcCatId = srcCatId; }
    public void setDstCtrId(int dstCtrId) { this.dstCtrId = dstCtrId; }
    public int getDstCatId() { return dstCatId; }
    public void setDstCatId(int dstCatId) { this.dstCatId = dstCatId; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
    public void setNextVersionId(int nextVersionId) { this.nextVersionId = nextVersionId; }
}
