package austin.austinBeans;

import austin.gendb.GenSecObgObjectGroup;

/** An object group the user chose. */
public class ObjectGroupBean extends AustinBean {

    public GenSecObgObjectGroup getBean() {
        return (GenSecObgObjectGroup) get();
    }

    public void setBean(GenSecObgObjectGroup group) {
        set(group);
        setName(group == null ? "" : group.getName());
    }
}
