package austin.austinBeans;

/** A value chosen under a name shown for it (such as a character set). */
public class NameValuePairBean extends AustinBean {

    /**
     * setValue stores only a String, so the cast holds for values set there.
     */
    public String getValue() {
        return (String) get();
    }

    public void setValue(String name, String value) {
        setName(name);
        set(value);
    }
}
