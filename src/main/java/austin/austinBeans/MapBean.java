package austin.austinBeans;

import austin.util.Checks;

import trigo_content.interfaces.ISpecMap;
import trigo_element.interfaces.INamed;
import trigo_element.interfaces.IUnique;

/** A spec map the user chose. */
public class MapBean extends AustinBean {

    /** The chosen map, or, when none is chosen, an IUnique whose id is the default (invalid) one. */
    public Object getBean() {
        // With no map chosen, callers reading an id get Checks.DEFAULT_ID instead of null.
        return isSet() ? get() : (IUnique) () -> Checks.DEFAULT_ID;
    }

    /** The chosen map, or null. */
    public ISpecMap getMap() {
        return (ISpecMap) get();
    }

    public void setBean(ISpecMap map) {
        set(map);
        // The map is cast to INamed for its name; one that is not INamed throws
        // ClassCastException.
        setName(map == null ? "" : ((INamed) map).getName());
    }
}
