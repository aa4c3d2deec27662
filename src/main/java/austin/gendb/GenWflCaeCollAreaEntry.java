/*
 * Bean for one placement of an entry in a step. GenTable maps colAreaId to cae_col_area_id and the
 * other fields the same way. There is no id field, so the table methods pick a row by
 * collaboration area, entry id and step path together.
 */
package austin.gendb;

/** An entry of a collaboration area in a step: a row of twfl_cae_coll_area_entry. */
public class GenWflCaeCollAreaEntry {

    private int colAreaId;
    private int entryId;
    private int srcEntryId;
    private String primaryKey;
    /**
     * Part of the row's key, so changing it requires passing the old path to update.
     */
    private String stepPath;
    /**
     * Written as a Timestamp and read back into a new Date.
     */
    private java.util.Date entered;
    /**
     * A null column leaves this at 0.
     */
    private int reservedBy;
    private String fixitPath;

    public GenWflCaeCollAreaEntry() {
    }

    public int getColAreaId() { return colAreaId; }
    public void setColAreaId(int colAreaId) { this.colAreaId = colAreaId; }
    public int getEntryId() { return entryId; }
    public void setEntryId(int entryId) { this.entryId = entryId; }
    public int getSrcEntryId() { return srcEntryId; }
    public void setSrcEntryId(int srcEntryId) { this.srcEntryId = srcEntryId; }
    public String getPrimaryKey() { return primaryKey; }
    public void setPrimaryKey(String primaryKey) { this.primaryKey = primaryKey; }
    public String getStepPath() { return stepPath; }
    public void setStepPath(String stepPath) { this.stepPath = stepPath; }
    public java.util.Date getEntered() { return entered; }
    public void setEntered(java.util.Date entered) { this.entered = entered; }
    public int getReservedBy() { return reservedBy; }
    public void setReservedBy(int reservedBy) { this.reservedBy = reservedBy; }
    public String getFixitPath() { return fixitPath; }
    public void setFixitPath(String fixitPath) { this.fixitPath = fixitPath; }
}
