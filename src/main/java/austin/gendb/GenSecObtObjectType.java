package austin.gendb;

/**
 * A type of object roles are granted actions on (Catalog, Screen, a page...), as
 * austin.security.ObjectTypeInfo lists them; defaultObg is "Y" for the types granted system-wide,
 * in the default object group, and "N" for those granted per object group.
 */
public class GenSecObtObjectType {

    private int id;
    private String name;
    private String desc;
    /**
     * "Y" or "N" as a string, not a boolean; compare it with equals.
     */
    private String defaultObg;

    public GenSecObtObjectType() {
    }

    public GenSecObtObjectType(int id, String name, String desc, String defaultObg) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.defaultObg = defaultObg;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getDefaultObg() { return defaultObg; }
}
