/*
 * Holds one syndication row as a bean. It records which catalog, hierarchy, selection and version
 * to export, through which spec map and mktSpecId, with which script, script path and character
 * set. It also carries the job, the approval request, and the dists and distGrps strings tied to
 * the export. GenCtgSynSyndicationTable reads and writes these beans, matching getById and delete
 * on company and id but update on id alone. The full constructor fills every field at once for
 * callers that build a syndication from values.
 */
package austin.gendb;

/** An export of a catalog to a file (a syndication): a row of tctg_syn_syndication. */
public class GenCtgSynSyndication {

    /**
     * Together with companyId, this is the key that getById and delete of the table class match
     * on; update matches on it alone.
     */
    private int id;
    private int companyId;
    /**
     * Looked up by getByName within a company, and used as the sort order of getByCompany.
     */
    private String name;
    private String type;
    private int mktSpecId;
    private String scriptPath;
    private String scriptName;
    /**
     * Matched by getByCompany when its catalog filter is 1 or more, and by delByCtgIdCatTreeId
     * together with categoryTreeId.
     */
    private int catalogId;
    private int specMapId;
    private int versionId;
    private int categoryTreeId;
    private int diffVersionId;
    private String diffIds;
    private int selectionId;
    private int jobId;
    private String dists;
    private String distGrps;
    /**
     * The approval request the export is tied to; GenCtgSynSyndicationTable.getByRequestId selects
     * on it.
     */
    private int requestId;
    private String charset;
    private String paramsDocPath;

    public GenCtgSynSyndication() {
    }

    /**
     * Takes companyId first and id second, with name last even though it is declared third.
     * Callers must keep this order exactly: most parameters are int or String, so a swapped pair
     * still compiles.
     */
    public GenCtgSynSyndication(int companyId, int id, String type, int mktSpecId, String scriptPath, String scriptName, int catalogId, int specMapId, int versionId, int categoryTreeId, int diffVersionId, String diffIds, int selectionId, int jobId, String dists, String distGrps, int requestId, String charset, String paramsDocPath, String name) {
        this.companyId = companyId;
        this.id = id;
        this.type = type;
        this.mktSpecId = mktSpecId;
        this.scriptPath = scriptPath;
        this.scriptName = scriptName;
        this.catalogId = catalogId;
        this.specMapId = specMapId;
        this.versionId = versionId;
        this.categoryTreeId = categoryTreeId;
        this.diffVersionId = diffVersionId;
        this.diffIds = diffIds;
        this.selectionId = selectionId;
        this.jobId = jobId;
        this.dists = dists;
        this.distGrps = distGrps;
        this.requestId = requestId;
        this.charset = charset;
        this.paramsDocPath = paramsDocPath;
        this.name = name;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getMktSpecId() { return mktSpecId; }
    public String getScriptPath() { return scriptPath; }
    public void setScriptPath(String scriptPath) { this.scriptPath = scriptPath; }
    public String getScriptName() { return scriptName; }
    public void setScriptName(String scriptName) { this.scriptName = scriptName; }
    public int getCatalogId() { return catalogId; }
    public void setCatalogId(int catalogId) { this.catalogId = catalogId; }
    public int getSpecMapId() { return specMapId; }
    public void setSpecMapId(int specMapId) { this.specMapId = specMapId; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
    public int getCategoryTreeId() { return categoryTreeId; }
    public void setCategoryTreeId(int categoryTreeId) { this.categoryTreeId = categoryTreeId; }
    public int getDiffVersionId() { return diffVersionId; }
    public void setDiffVersionId(int diffVersionId) { this.diffVersionId = diffVersionId; }
    public String getDiffIds() { return diffIds; }
    public int getSelectionId() { return selectionId; }
    public void setSelectionId(int selectionId) { this.selectionId = selectionId; }
    public int getJobId() { return jobId; }
    public void setJobId(int jobId) { this.jobId = jobId; }
    public String getDists() { return dists; }
    public String getDistGrps() { return distGrps; }
    public int getRequestId() { return requestId; }
    public void setRequestId(int requestId) { this.requestId = requestId; }
    public String getCharset() { return charset; }
    public void setCharset(String charset) { this.charset = charset; }
    public String getParamsDocPath() { return paramsDocPath; }
}
