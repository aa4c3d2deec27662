/*
 * Holds one categorization map as a bean: which file spec's rows it sorts into which hierarchy,
 * under rules kept in tctg_cmd_categmap_detail.
 */
package austin.gendb;

/** A categorization map: the rules putting the rows of files of a file spec into categories of a hierarchy: a row of tctg_ctm_categorization_map. */
public class GenCtgCtmCategorizationMap {

    private int companyId;
    private int categmapId;
    private String categmapName;
    private int filespecId;
    /**
     * Id of the hierarchy whose categories the map's rules assign; each rule's categories are kept
     * in tctg_cmc_categmap_categories.
     */
    private int cattreeId;
    private String deffileAttr;
    /**
     * Written only through the constructor or setVersion; this class has no getter for it.
     */
    private int version;

    public GenCtgCtmCategorizationMap() {
    }

    /**
     * Fills all seven fields at once, whereas the no-argument constructor leaves the ints at 0 and
     * the strings null.
     */
    public GenCtgCtmCategorizationMap(int companyId, int categmapId, String categmapName, int filespecId, int cattreeId, String deffileAttr, int version) {
        this.companyId = companyId;
        this.categmapId = categmapId;
        this.categmapName = categmapName;
        this.filespecId = filespecId;
        this.cattreeId = cattreeId;
        this.deffileAttr = deffileAttr;
        this.version = version;
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getCategmapId() { return categmapId; }
    public String getCategmapName() { return categmapName; }
    public int getFilespecId() { return filespecId; }
    public int getCattreeId() { return cattreeId; }
    public String getDeffileAttr() { return deffileAttr; }
    public void setVersion(int version) { this.version = version; }
}
