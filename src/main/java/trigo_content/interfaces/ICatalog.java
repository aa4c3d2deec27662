package trigo_content.interfaces;

import trigo_element.interfaces.INamed;
import trigo_element.interfaces.ISpecDriven;
import trigo_element.interfaces.IUnique;

/** A catalog: entries (items) a spec describes. The catalog area adds its members. */
public interface ICatalog extends ISpecDriven, IUnique, INamed {
}
