package austin.austinBeans;

/** A version (its id) of an object the user chose. */
public class UniqueObjectVersionBean extends AustinBean {

    private int id = -1;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSet() {
        // -1 means no version; 0 is a valid id.
        return id >= 0;
    }

    public void clear() {
        super.clear();
        id = -1;
    }
}
