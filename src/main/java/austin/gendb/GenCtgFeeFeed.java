/*
 * Holds one feed of tctg_fee_feed as a plain bean with a getter and setter per column;
 * GenCtgFeeFeedTable fills it from its selects and passes it whole to insertBean, so the fields
 * are the feed's full stored state.
 */
package austin.gendb;

/** A feed (import) of a company: a file of a data source read into a catalog or hierarchy. A row of tctg_fee_feed. */
public class GenCtgFeeFeed {

    /**
     * A new value comes from GenCtgFeeFeedTable.getSequence; getById and delete find the row by
     * it.
     */
    private int feedId;
    private int companyId;
    /**
     * getByName matches it exactly together with companyId, while getByCompany lists a company's
     * feeds sorted by upper(name), ignoring case.
     */
    private String name;
    private String type;
    private String semantics;
    /**
     * Id of the data source the feed reads; getByDataSrcId lists a company's feeds by it.
     */
    private int dataSrcId;
    private int fileSpecId;
    private String docStorePath;
    /**
     * With categoryTreeId, forms the pair delByCtgIdCatTreeId uses to delete every feed of a
     * company into one hierarchy of a catalog.
     */
    private int catalogId;
    private int specMapId;
    private int categoryTreeId;
    private int userId;
    private String scriptPath;
    /**
     * getByRequestId reads the feed back by this id through selectOne, so it yields a single feed
     * or null.
     */
    private int requestId;
    private String charset;
    private String extraAttribs;
    private int objectGroupId;
    private int jobId;

    public int getFeedId() { return feedId; }
    public void setFeedId(int feedId) { this.feedId = feedId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getSemantics() { return semantics; }
    public void setSemantics(String semantics) { this.semantics = semantics; }
    public int getDataSrcId() { return dataSrcId; }
    public void setDataSrcId(int dataSrcId) { this.dataSrcId = dataSrcId; }
    public int getFileSpecId() { return fileSpecId; }
    public void setFileSpecId(int fileSpecId) { this.fileSpecId = fileSpecId; }
    public String getDocStorePath() { return docStorePath; }
    public void setDocStorePath(String docStorePath) { this.docStorePath = docStorePath; }
    public int getCatalogId() { return catalogId; }
    public void setCatalogId(int catalogId) { this.catalogId = catalogId; }
    public int getSpecMapId() { return specMapId; }
    public void setSpecMapId(int specMapId) { this.specMapId = specMapId; }
    public int getCategoryTreeId() { return categoryTreeId; }
    public void setCategoryTreeId(int categoryTreeId) { this.categoryTreeId = categoryTreeId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getScriptPath() { return scriptPath; }
    public void setScriptPath(String scriptPath) { this.scriptPath = scriptPath; }
    public int getRequestId() { return requestId; }
    public void setRequestId(int requestId) { this.requestId = requestId; }
    public String getCharset() { return charset; }
    public void setCharset(String charset) { this.charset = charset; }
    public String getExtraAttribs() { return extraAttribs; }
    public void setExtraAttribs(String extraAttribs) { this.extraAttribs = extraAttribs; }
    public int getObjectGroupId() { return objectGroupId; }
    public void setObjectGroupId(int objectGroupId) { this.objectGroupId = objectGroupId; }
    public int getJobId() { return jobId; }
    public void setJobId(int jobId) { this.jobId = jobId; }
}
