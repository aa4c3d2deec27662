package austin.gendb;

/** A staging area of a company, a folder of its document store. A row of tdoc_sta_staging_area. */
public class GenDocStaStagingArea {

    private int id;
    private int companyId;
    /**
     * The area's folder name; names are looked up within one company.
     */
    private String name;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
