package austin.locale;

/** One page of the page list: its id, key, URL, title, description, menu and flags. */
public class AustinPage {

    private final int intRef;
    private final String key;
    private final String url;
    private final String title;
    private final String description;
    private final String menu;
    private final String flags;

    public AustinPage(int intRef, String key, String url, String title, String description, String menu, String flags) {
        this.intRef = intRef;
        this.key = key;
        this.url = url;
        this.title = title;
        this.description = description;
        this.menu = menu;
        // Commas wrap the list so flags match whole entries: "add,show" becomes ",add,show,",
        // which holds ",add," but not ",ad,".
        this.flags = "," + flags + ",";
    }

    public int getIntRef() { return intRef; }
    public String getKey() { return key; }
    /** The key, as the access checks name the page ("PAGE_OBJ_..."). */
    public String getId() { return key; }
    public String getURL() { return url; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    /** The id of the top menu the page is listed under, or null. */
    public String getMenu() { return "-".equals(menu) ? null : menu; }
    /**
     * Matches only a whole comma-separated entry; spaces are kept, so " add" does not match "add".
     */
    public boolean hasFlag(String flag) { return flags.indexOf("," + flag + ",") >= 0; }
    public boolean getAddFlag() { return hasFlag("add"); }
    public boolean getShowFlag() { return hasFlag("show"); }
    public boolean getAustinOnlyFlag() { return hasFlag("austin"); }
}
