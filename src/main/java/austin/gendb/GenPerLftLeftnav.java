/*
 * Bean for one saved window of a user's left pane, keyed by company, user and window id, with
 * links to the previous and next windows. The eight-argument constructor is how
 * GenPerLftLeftnavTable.save builds every row it inserts.
 */
package austin.gendb;

/** A window of a user's left pane: its module, whether it is open, and its neighbours; a row of tper_lft_leftnav. */
public class GenPerLftLeftnav {

    private int companyId;
    private int userId;
    /**
     * save gives every window a fresh id each time it stores the pane, and looks old rows up by
     * this value to carry over windows that have no module.
     */
    private int windowId;
    private String moduleMoniker;
    /**
     * save passes through whatever marker the caller gives; the table's save documents "Y" as
     * open.
     */
    private String windowMaximized;
    /**
     * -1 means no neighbour. For three windows with ids 7, 8 and 9, the first has prev -1 and next
     * 8, the middle has prev 7 and next 9, and the last has next -1.
     */
    private int windowPrev;
    private int windowNext;
    /**
     * When save gets an empty moniker for a window, it copies this state unchanged from the old
     * row with the matching id.
     */
    private String moduleState;

    public GenPerLftLeftnav() {
    }

    public GenPerLftLeftnav(int companyId, int userId, int windowId, String moduleMoniker, String windowMaximized,
            int windowPrev, int windowNext, String moduleState) {
        this.companyId = companyId;
        this.userId = userId;
        this.windowId = windowId;
        this.moduleMoniker = moduleMoniker;
        this.windowMaximized = windowMaximized;
        this.windowPrev = windowPrev;
        this.windowNext = windowNext;
        this.moduleState = moduleState;
    }

    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public int getWindowId() { return windowId; }
    public String getModuleMoniker() { return moduleMoniker; }
    public String getWindowMaximized() { return windowMaximized; }
    public int getWindowPrev() { return windowPrev; }
    public int getWindowNext() { return windowNext; }
    public String getModuleState() { return moduleState; }
}
