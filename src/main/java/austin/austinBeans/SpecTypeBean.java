package austin.austinBeans;

/**
 * What the spec wizard asks for a new spec: its type (a SpecTypeEnum db value), its name and, for a
 * file spec, the file's type, delimiter and whether its first line is a header.
 */
public class SpecTypeBean extends AustinBean {

    public String specType = "";
    public String name = "";
    public String fileType = "";
    public String delim = "";
    /**
     * Kept as text, not a boolean: "false" until changed.
     */
    public String ignoreHeader = "false";

    /** Sets the spec type (the wizard starting with a type chosen). */
    public void setType(String type) {
        // Null becomes "", which isSet reads as no type.
        specType = type == null ? "" : type;
    }

    public boolean isSet() {
        return specType.length() > 0;
    }

    /**
     * Puts every field back to its start value, so isSet turns false.
     */
    public void clear() {
        specType = "";
        name = "";
        fileType = "";
        delim = "";
        ignoreHeader = "false";
    }
}
