/*
 * Bean for one web service row. GenTable maps each field to a wbs_ column, so implScriptPath
 * becomes wbs_impl_script_path. All eleven instance fields are read and written by reflection
 * rather than through the getters, so renaming a field renames its column.
 */
package austin.gendb;

/**
 * A web service of a company: a row of twbs_wbs_webservice. Its implementation script and WSDL are
 * documents of the document store.
 */
public class GenWbsWbsWebservice {

    private int id;
    private int companyId;
    private String name;
    /**
     * Stored in column wbs_desc.
     */
    private String desc;
    private String protocol;
    private String style;
    /**
     * The three flags are written as 1 or 0 and read back from a number, where any nonzero value
     * gives true.
     */
    private boolean storeIncoming;
    private boolean storeOutgoing;
    private boolean deployed;
    /**
     * These hold paths, not document contents. A null column leaves them null.
     */
    private String implScriptPath;
    private String wsdlDocPath;

    public GenWbsWbsWebservice() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getProtocol() { return protocol; }
    public void setProtocol(String protocol) { this.protocol = protocol; }
    public String getStyle() { return style; }
    public void setStyle(String style) { this.style = style; }
    public boolean getStoreIncoming() { return storeIncoming; }
    public void setStoreIncoming(boolean storeIncoming) { this.storeIncoming = storeIncoming; }
    public boolean getStoreOutgoing() { return storeOutgoing; }
    public void setStoreOutgoing(boolean storeOutgoing) { this.storeOutgoing = storeOutgoing; }
    public boolean getDeployed() { return deployed; }
    public void setDeployed(boolean deployed) { this.deployed = deployed; }
    public String getImplScriptPath() { return implScriptPath; }
    public void setImplScriptPath(String implScriptPath) { this.implScriptPath = implScriptPath; }
    public String getWsdlDocPath() { return wsdlDocPath; }
    public void setWsdlDocPath(String wsdlDocPath) { this.wsdlDocPath = wsdlDocPath; }
}
