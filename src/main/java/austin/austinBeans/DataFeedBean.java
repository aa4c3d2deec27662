package austin.austinBeans;

/** The name, kind (FeedTypeEnum), semantics (ItmFeedSemanticsEnum) and document store folder of a feed being made. */
public class DataFeedBean extends AustinBean {

    private String feedType = "";
    private String feedSemantics = "";
    private String docStorePath = "";

    /** Forgets the feed's choices, for a new feed. */
    public void init() {
        // clear resets only name and value; this class's three fields are reset here too.
        clear();
        feedType = "";
        feedSemantics = "";
        docStorePath = "";
    }

    public String getFeedName() {
        return getName();
    }

    public void setFeedName(String name) {
        setName(name);
        set(isEmpty(name) ? null : name);
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        // Null becomes "", so the getters never return null.
        this.feedType = feedType == null ? "" : feedType;
    }

    public String getFeedSemantics() {
        return feedSemantics;
    }

    public void setFeedSemantics(String feedSemantics) {
        this.feedSemantics = feedSemantics == null ? "" : feedSemantics;
    }

    /** The folder of the document store the feed's fetched files go to. */
    public String getDocStorePath() {
        return docStorePath;
    }

    public void setDocStorePath(String docStorePath) {
        this.docStorePath = docStorePath == null ? "" : docStorePath;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
