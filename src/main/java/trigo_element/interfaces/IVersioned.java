package trigo_element.interfaces;

/** An object kept in versions: the version it was read at. */
public interface IVersioned {
    /**
     * The version the object was read at; isLatest says whether it is the newest.
     */
    int getVersionId();

    /** Whether it was read at its latest version: objects that are only ever read as they are now are. */
    default boolean isLatest() {
        return true;
    }
}
