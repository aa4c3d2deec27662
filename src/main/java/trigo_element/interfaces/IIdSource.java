package trigo_element.interfaces;

/** A list of ids of objects (items, entries). */
public interface IIdSource {

    /**
     * The ids in the source's order; reading them may fail.
     */
    int[] getIds() throws Exception;
}
