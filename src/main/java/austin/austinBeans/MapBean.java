package austin.austinBeans;

import trigo_content.interfaces.ISpecMap;
import trigo_element.interfaces.INamed;

/** A spec map the user chose. */
public class MapBean extends AustinBean {

    public ISpecMap getBean() {
        return (ISpecMap) get();
    }

    public void setBean(ISpecMap map) {
        set(map);
        setName(map == null ? "" : ((INamed) map).getName());
    }
}
