/*
 * Name-value pair attached to a document by its path. The three-argument constructor fills every
 * field for GenDocDatDocAttributeTable.insert, and the empty one lets a bean be filled through its
 * setters.
 */
package austin.gendb;

/** An attribute of a document of the document store: a row of tdoc_dat_doc_attribute. */
public class GenDocDatDocAttribute {

    private String path;
    private String name;
    private String value;

    public GenDocDatDocAttribute() {
    }

    public GenDocDatDocAttribute(String path, String name, String value) {
        this.path = path;
        this.name = name;
        this.value = value;
    }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
