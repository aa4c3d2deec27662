/*
 * Holds one view row: its id and name, the company, and the container it belongs to, given as
 * objectType and objectId. GenSecCviCtgViewTable lists, fetches and inserts these beans.
 */
package austin.gendb;

/** A view of a container (catalog or hierarchy): a row of tsec_cvi_ctg_view. */
public class GenSecCviCtgView {

    private int companyId;
    private int viewId;
    private String viewName;
    /**
     * Read together with objectId; neither alone identifies the container.
     */
    private String objectType;
    private int objectId;

    public GenSecCviCtgView() {
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getViewId() { return viewId; }
    public void setViewId(int viewId) { this.viewId = viewId; }
    public String getViewName() { return viewName; }
    public void setViewName(String viewName) { this.viewName = viewName; }
    public String getObjectType() { return objectType; }
    public void setObjectType(String objectType) { this.objectType = objectType; }
    public int getObjectId() { return objectId; }
    public void setObjectId(int objectId) { this.objectId = objectId; }
}
