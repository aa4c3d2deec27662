package austin.austinBeans;

import austin.gendb.GenSecObtObjectType;

/** A type of objects (catalogs, imports...) whose object groups are offered. */
public class ObjectTypeBean extends AustinBean {

    public GenSecObtObjectType getBean() {
        return (GenSecObtObjectType) get();
    }

    public void setBean(GenSecObtObjectType type) {
        set(type);
        setName(type == null ? "" : type.getName());
    }
}
