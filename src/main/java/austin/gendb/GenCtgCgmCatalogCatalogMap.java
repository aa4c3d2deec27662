/*
 * Holds one row of tctg_cgm_catalog_catalog_map as a plain bean: a node of a source catalog linked
 * to a node of a destination catalog over a range of versions.
 */
package austin.gendb;

/** A link from an attribute of a catalog to the unique attribute of another: a row of tctg_cgm_catalog_catalog_map. */
public class GenCtgCgmCatalogCatalogMap {

    private int companyId;
    private int srcCtgId;
    private int srcNodeId;
    private int dstCtgId;
    private int dstNodeId;
    /**
     * versionId and nextVersionId bound the versions in which the link holds;
     * GenCtgCgmCatalogCatalogMapTable.getBySrcCtgId keeps a row only when version_id <= its
     * versionId argument and next_version_id >= its nextVersionId argument.
     */
    private int versionId;
    private int nextVersionId;

    public GenCtgCgmCatalogCatalogMap() {
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public void setSrcCtgId(int srcCtgId) { this.srcCtgId = srcCtgId; }
    public int getSrcNodeId() { return srcNodeId; }
    public void setSrcNodeId(int srcNodeId) { this.srcNodeId = srcNodeId; }
    public int getDstCtgId() { return dstCtgId; }
    public void setDstCtgId(int dstCtgId) { this.dstCtgId = dstCtgId; }
    public int getDstNodeId() { return dstNodeId; }
    public void setDstNodeId(int dstNodeId) { this.dstNodeId = dstNodeId; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
    public void setNextVersionId(int nextVersionId) { this.nextVersionId = nextVersionId; }
}
