/*
 * Holds one default-view choice as plain fields: the company and user, the container named by
 * objectType and objectId, and the view shown for it. GenSecCduDefaultViewUserTable reads and
 * writes these beans.
 */
package austin.gendb;

/** The view a user sees a container (catalog or hierarchy) in by default: a row of tsec_cdu_default_view_user. */
public class GenSecCduDefaultViewUser {

    private int companyId;
    private int userId;
    /**
     * Read together with objectId; neither alone names the container, and the table's delete
     * matches on both with company and user.
     */
    private String objectType;
    private int objectId;
    private int viewId;

    public GenSecCduDefaultViewUser() {
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getObjectType() { return objectType; }
    public void setObjectType(String objectType) { this.objectType = objectType; }
    public int getObjectId() { return objectId; }
    public void setObjectId(int objectId) { this.objectId = objectId; }
    public int getViewId() { return viewId; }
    public void setViewId(int viewId) { this.viewId = viewId; }
}
