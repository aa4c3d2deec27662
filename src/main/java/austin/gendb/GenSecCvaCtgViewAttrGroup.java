package austin.gendb;

/** An attribute collection a kind of screen of a view shows (permission V) or lets edit (E): a row of tsec_cva_ctg_view_attr_group. */
public class GenSecCvaCtgViewAttrGroup {

    private int companyId;
    private int viewId;
    /**
     * A CatalogViewEnum db name; the table class selects and deletes by it together with the view
     * id.
     */
    private String viewType;
    private int attrGroupId;
    private String permission;
    /**
     * Position of the collection within one view and screen kind; reads are ordered by it.
     */
    private int seq;

    public GenSecCvaCtgViewAttrGroup() {
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getViewId() { return viewId; }
    public void setViewId(int viewId) { this.viewId = viewId; }
    public String getViewType() { return viewType; }
    public void setViewType(String viewType) { this.viewType = viewType; }
    public int getAttrGroupId() { return attrGroupId; }
    public void setAttrGroupId(int attrGroupId) { this.attrGroupId = attrGroupId; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
    public void setSeq(int seq) { this.seq = seq; }
}
