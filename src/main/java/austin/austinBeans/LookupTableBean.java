package austin.austinBeans;

/**
 * The choices of a new lookup table: its kind (a CatalogAttributeEnum db value), its lookup spec
 * (the spec's id as text), its input type, and its name (the bean's name).
 */
public class LookupTableBean extends AustinBean {

    private String lkpType = "";
    private String lkpSpec = "";
    private String inputType = "";

    public String getLkpType() {
        return lkpType;
    }

    public void setLkpType(String lkpType) {
        this.lkpType = lkpType == null ? "" : lkpType;
    }

    public String getLkpSpec() {
        return lkpSpec;
    }

    public void setLkpSpec(String lkpSpec) {
        this.lkpSpec = lkpSpec == null ? "" : lkpSpec;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType == null ? "" : inputType;
    }

    public boolean isSet() {
        // Set once a name is given; kind, spec and input type do not count.
        return getName().length() > 0;
    }

    public void clear() {
        // super.clear keeps the type label; the three choices go back to "".
        super.clear();
        lkpType = "";
        lkpSpec = "";
        inputType = "";
    }
}
