package austin.austinBeans;

/**
 * A value a user chooses in one page and others use, kept in the session through
 * austin.util.SessionBeanBasket (a catalog, a script, a name...). A concrete bean adds the typed
 * accessors, e.g. {@code public ICatalog getBean() { return (ICatalog) get(); }} and
 * {@code public void setBean(ICatalog c) { set(c); }}; its name is the chosen value's name (a bean
 * holding a text keeps it there) and its type the label of the value.
 */
public class AustinBean {

    private Object value;
    /**
     * Name and type are never null: the setters turn null into "".
     */
    private String name = "";
    private String type = "";

    protected Object get() {
        return value;
    }

    protected void set(Object value) {
        this.value = value;
    }

    /**
     * Set depends only on the value; subclasses keeping their choice elsewhere override this.
     */
    public boolean isSet() {
        return value != null;
    }

    /** The name of the chosen value, or the text of a bean holding a text. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /**
     * Clears value and name but keeps the type, the bean's label.
     */
    public void clear() {
        value = null;
        name = "";
    }

    /** The label of the value ("Request User"). */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type == null ? "" : type;
    }
}
