package trigo_element.common;

/**
 * A map from an entry to another (MapTypeEnum: an item in a category): the source container, entry
 * and version, the destination container (a hierarchy) and entry (a category) with the versions
 * it is valid from and to.
 */
public class DbEntryToEntryMap {

    private final int srcContainerId;
    private final int srcEntryId;
    /**
     * The version of the source entry, kept apart from the versions the map itself is valid
     * between.
     */
    private final int srcVersionId;
    private final int dstContainerId;
    private final int dstEntryId;
    private final int versionId;
    private final int nextVersionId;
    private final String type;

    /**
     * The values are stored as given, with no checks.
     */
    public DbEntryToEntryMap(int srcContainerId, int srcEntryId, int srcVersionId, int dstContainerId, int dstEntryId, int versionId,
            int nextVersionId, String type) {
        this.srcContainerId = srcContainerId;
        this.srcEntryId = srcEntryId;
        this.srcVersionId = srcVersionId;
        this.dstContainerId = dstContainerId;
        this.dstEntryId = dstEntryId;
        this.versionId = versionId;
        this.nextVersionId = nextVersionId;
        this.type = type;
    }

    public int getSrcContainerId() { return srcContainerId; }
    public int getSrcEntryId() { return srcEntryId; }
    public int getSrcVersionId() { return srcVersionId; }
    public int getDstContainerId() { return dstContainerId; }
    public int getDstEntryId() { return dstEntryId; }
    public int getVersionId() { return versionId; }
    public String getType() { return type; }
}
