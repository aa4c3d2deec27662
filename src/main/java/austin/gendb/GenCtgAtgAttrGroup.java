/*
 * Holds one attribute group of a company as plain fields: its id, owning company, name, type and
 * description. GenCtgAtgAttrGroupTable reads and writes it.
 */
package austin.gendb;

/** An attribute group (attribute collection): a row of tctg_atg_attr_group. */
public class GenCtgAtgAttrGroup {

    private int id;
    private int companyId;
    /**
     * GenCtgAtgAttrGroupTable.getByName finds a group by this name together with companyId.
     */
    private String name;
    private String type;
    private String description;

    public GenCtgAtgAttrGroup() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
