package trigo_content.interfaces;

/** A selection of the items a user picked, in a hierarchy of its catalog. */
public interface IStaticSelection extends ISelection {

    /** The hierarchy the items were picked in. */
    ICategoryTree getCategoryTree() throws Exception;
}
