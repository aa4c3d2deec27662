package trigo_element.interfaces;

/** An object with a name and a type (the type's database value). */
public interface INamed {
    /**
     * For a node this is the last part of its path.
     */
    String getName();

    /**
     * The type's database value, not an enum; callers look up the enum by it.
     */
    String getType();
}
