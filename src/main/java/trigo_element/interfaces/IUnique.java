package trigo_element.interfaces;

/** An object with an id of its own. */
public interface IUnique {
    /**
     * The object's id; SpecView treats 0 or less as not yet saved.
     */
    int getId();
}
