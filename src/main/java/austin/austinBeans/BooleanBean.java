package austin.austinBeans;

/** A yes or no the user chose, kept as its name ("Y" or "N"); its type is the question. */
public class BooleanBean extends AustinBean {

    public boolean isSet() {
        // Set once Y or N was chosen; any name but "Y" reads as false.
        return getName().length() > 0;
    }

    public boolean getBooleanName() {
        return "Y".equals(getName());
    }

    public void setBoolean(boolean value) {
        setName(value ? "Y" : "N");
    }
}
