package trigo_element.interfaces;

/** An object whose content a spec describes (a catalog, a hierarchy, a spec itself). */
public interface ISpecDriven {
    /**
     * For a container this may be null; getOrderedPrimaryAttributeAndGroupingNodes checks for it.
     */
    ISpec getSpec();
}
