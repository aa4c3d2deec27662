package austin.austinBeans;

import trigo_element.interfaces.INamed;
import trigo_element.interfaces.IUnique;

/** An object with an id of its own (a catalog, a hierarchy) a task works on. */
public class UniqueBean extends AustinBean {

    public UniqueBean() {
    }

    public UniqueBean(IUnique object) {
        setBean(object);
    }

    public IUnique getBean() {
        return (IUnique) get();
    }

    public void setBean(IUnique object) {
        set(object);
        // Only named objects give a name; other objects, and null, leave it empty.
        setName(object instanceof INamed ? ((INamed) object).getName() : "");
    }
}
