/*
 * Bean for one generated file. GenTable maps it to fen_ columns, so mktplaceSpecName becomes
 * fen_mktplace_spec_name.
 */
package austin.gendb;

import java.util.Date;

/** A file an export generated: a row of tsyn_fen_file_entry. */
public class GenSynFenFileEntry {

    private int id;
    private int companyId;
    private String type;
    /**
     * Has only a setter, but GenTable still writes it to fen_syndication_id on insert and fills it
     * on read. The lookup by syndication matches on that column.
     */
    private int syndicationId;
    /**
     * In getEntries, a specId below 1 means any spec.
     */
    private int specId;
    private String mktplaceSpecName;
    private String filePath;
    /**
     * Written as a Timestamp. The date range and the ordering of the table's queries both run on
     * this column.
     */
    private Date dateCreated;
    private String summary;

    public GenSynFenFileEntry() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public void setSyndicationId(int syndicationId) { this.syndicationId = syndicationId; }
    public int getSpecId() { return specId; }
    public void setSpecId(int specId) { this.specId = specId; }
    public String getMktplaceSpecName() { return mktplaceSpecName; }
    public void setMktplaceSpecName(String mktplaceSpecName) { this.mktplaceSpecName = mktplaceSpecName; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public Date getDateCreated() { return dateCreated; }
    public void setDateCreated(Date dateCreated) { this.dateCreated = dateCreated; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
}
