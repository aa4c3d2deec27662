package trigo_content.interfaces;

/** A selection whose items are those matching a rule, such as a search's. */
public interface IDynamicSelection extends ISelection {
}
