/*
 * Plain bean for one twfl_wfd_workflow_def row, read and written by GenWflWfdWorkflowDefTable,
 * which updates it by its id.
 */
package austin.gendb;

/** A workflow of a company: a row of twfl_wfd_workflow_def (guiAvailable T when its diagram is drawn). */
public class GenWflWfdWorkflowDef {

    private int id;
    private int companyId;
    private String name;
    private String desc;
    private String containerType;
    private int objectGroupId;
    /**
     * Kept as a String but exposed only as a char through getGuiAvailable and setGuiAvailable.
     */
    private String guiAvailable;
    private String gui;

    public GenWflWfdWorkflowDef() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getContainerType() { return containerType; }
    public void setContainerType(String containerType) { this.containerType = containerType; }
    public int getObjectGroupId() { return objectGroupId; }
    public void setObjectGroupId(int objectGroupId) { this.objectGroupId = objectGroupId; }
    /**
     * Null or empty gives 'F'; otherwise the first character, so "T" gives 'T' and a longer value
     * such as "TRUE" also gives 'T'.
     */
    public char getGuiAvailable() { return guiAvailable == null || guiAvailable.length() == 0 ? 'F' : guiAvailable.charAt(0); }
    /**
     * Stores a one-character string, so 'T' is kept as "T".
     */
    public void setGuiAvailable(char guiAvailable) { this.guiAvailable = String.valueOf(guiAvailable); }
    public String getGui() { return gui; }
    public void setGui(String gui) { this.gui = gui; }
}
