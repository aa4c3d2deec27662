package austin.austinBeans;

import austin.gendb.GenSecObtObjectType;

/** A type of object (catalog, hierarchy...) a task works on. */
public class ObjectTypeBean extends AustinBean {

    public GenSecObtObjectType getBean() {
        return (GenSecObtObjectType) get();
    }

    public void setBean(GenSecObtObjectType type) {
        set(type);
        // A null type is stored, with an empty name rather than a failure.
        setName(type == null ? "" : type.getName());
    }
}
