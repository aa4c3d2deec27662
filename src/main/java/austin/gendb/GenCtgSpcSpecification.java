/*
 * Holds one spec row as a bean: its id, owning company, name and version id.
 * GenCtgSpcSpecificationTable reads and writes it, and there a companyId of -2 marks a system spec
 * that any company's name lookup can find.
 */
package austin.gendb;

/** A spec: a row of tctg_spc_specification. */
public class GenCtgSpcSpecification {

    private int id;
    private int companyId;
    private String name;
    private int versionId;

    public GenCtgSpcSpecification() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getVersionId() { return versionId; }
    public void setVersionId(int versionId) { this.versionId = versionId; }
}
