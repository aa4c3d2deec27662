package austin.austinBeans;

import austin.gendb.GenSecObgObjectGroup;

/** An object group (access control group) the user chose. */
public class ObjectGroupBean extends AustinBean {

    public GenSecObgObjectGroup getBean() {
        return (GenSecObgObjectGroup) get();
    }

    public void setBean(GenSecObgObjectGroup obg) {
        set(obg);
        // A null group is stored, with an empty name rather than a failure.
        setName(obg == null ? "" : obg.getName());
    }
}
