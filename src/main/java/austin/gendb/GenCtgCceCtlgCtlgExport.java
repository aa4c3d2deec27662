/*
 * Holds one catalog-to-catalog export as plain fields. The source is a catalog, a selection and a
 * version, the target is a destination catalog, and a spec map, a base version and a diff type go
 * with them. The export is also linked to a job, a request, a script and a parameters document.
 * The full constructor sets every field at once, and several source fields have no setter, so they
 * keep the values given at construction.
 */
package austin.gendb;

/** An export of the items of a catalog into another catalog: a row of tctg_cce_ctlg_ctlg_export. */
public class GenCtgCceCtlgCtlgExport {

    private int id;
    private int companyId;
    private String name;
    private String type;
    private int srcCatalogId;
    private int srcSelectionId;
    private int srcVersionId;
    private int baseVersionId;
    private int destCatalogId;
    private int specMapId;
    private String diffType;
    /**
     * jobId and requestId have setters, so they can be filled in after the export is built.
     */
    private int jobId;
    private int requestId;
    private String scriptPath;
    private String paramsDocPath;

    public GenCtgCceCtlgCtlgExport() {
    }

    /**
     * Takes companyId before id, unlike the field order; all fifteen arguments are positional, so
     * swapping two ints still compiles.
     */
    public GenCtgCceCtlgCtlgExport(int companyId, int id, String name, String type, int srcCatalogId, int srcSelectionId, int srcVersionId, int baseVersionId, int destCatalogId, int specMapId, String diffType, int jobId, int requestId, String scriptPath, String paramsDocPath) {
        this.companyId = companyId;
        this.id = id;
        this.name = name;
        this.type = type;
        this.srcCatalogId = srcCatalogId;
        this.srcSelectionId = srcSelectionId;
        this.srcVersionId = srcVersionId;
        this.baseVersionId = baseVersionId;
        this.destCatalogId = destCatalogId;
        this.specMapId = specMapId;
        this.diffType = diffType;
        this.jobId = jobId;
        this.requestId = requestId;
        this.scriptPath = scriptPath;
        this.paramsDocPath = paramsDocPath;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getSrcCatalogId() { return srcCatalogId; }
    public int getSrcSelectionId() { return srcSelectionId; }
    public int getSrcVersionId() { return srcVersionId; }
    public int getDestCatalogId() { return destCatalogId; }
    public int getSpecMapId() { return specMapId; }
    public void setSpecMapId(int specMapId) { this.specMapId = specMapId; }
    public String getDiffType() { return diffType; }
    public int getJobId() { return jobId; }
    public void setJobId(int jobId) { this.jobId = jobId; }
    public int getRequestId() { return requestId; }
    public void setRequestId(int requestId) { this.requestId = requestId; }
    public String getScriptPath() { return scriptPath; }
    public void setScriptPath(String scriptPath) { this.scriptPath = scriptPath; }
    public String getParamsDocPath() { return paramsDocPath; }
}
