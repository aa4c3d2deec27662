/*
 * Holds one object group: id, company, name and description. GenSecObgObjectGroupTable reads and
 * writes these beans.
 */
package austin.gendb;

/** An object group (access control group) of a company: a row of tsec_obg_object_group. */
public class GenSecObgObjectGroup {

    /**
     * Starts at -1, so a bean built with the no-argument constructor carries -1 until setId;
     * GenSecObgObjectGroupTable.update matches on this id, so it must be set first.
     */
    private int id = -1;
    private int companyId;
    private String name;
    private String description;

    public GenSecObgObjectGroup() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
