package austin.gendb;

/**
 * A module placed on one of a user's home pages, with its place and whether it is minimized: a
 * row of tper_prf_preferences.
 */
public class GenPerPrfPreferences {

    private int instanceId;
    private int pageId;
    private String moduleName;
    /**
     * The module's place on the page; getByPage orders on it, then on instanceId.
     */
    private int sequence;
    /**
     * 1 when minimized and 0 when shown, as updateMinimized writes.
     */
    private int minimized;

    public GenPerPrfPreferences() {
    }

    public int getInstanceId() { return instanceId; }
    public int getPageId() { return pageId; }
    public String getModuleName() { return moduleName; }
    public int getSequence() { return sequence; }
    public void setSequence(int sequence) { this.sequence = sequence; }
    public int getMinimized() { return minimized; }
}
