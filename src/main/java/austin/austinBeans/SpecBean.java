package austin.austinBeans;

import trigo_element.interfaces.ISpec;

/** A spec the user chose (a map's source or destination, the spec of an attribute selection...). */
public class SpecBean extends AustinBean {

    public SpecBean() {
    }

    public SpecBean(ISpec spec) {
        // Chooses the spec at once; a null spec leaves an empty name.
        setBean(spec);
    }

    public ISpec getBean() {
        return (ISpec) get();
    }

    public void setBean(ISpec spec) {
        set(spec);
        setName(spec == null ? "" : spec.getName());
    }

    /** The chosen spec's id, or -1. */
    public int getSpecId() {
        return isSet() ? getBean().getId() : -1;
    }
}
