/*
 * Row bean for a company's message queue: its id, owning company, name, description, protocol and
 * the path of its sync script.
 */
package austin.gendb;

/** A message queue of a company: a row of tque_mqu_queue. */
public class GenQueMquQueue {

    private int queueId;
    private int companyId;
    private String name;
    private String desc;
    /**
     * A free-text protocol name; GenQueMquQueueTable names "HTTP" as its default value.
     */
    private String protocol;
    private String syncScriptPath;

    /**
     * Leaves every field at its Java default (zero or null) until the setters fill it.
     */
    public GenQueMquQueue() {
    }

    public int getQueueId() { return queueId; }
    public void setQueueId(int queueId) { this.queueId = queueId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getProtocol() { return protocol; }
    public void setProtocol(String protocol) { this.protocol = protocol; }
    public String getSyncScriptPath() { return syncScriptPath; }
    public void setSyncScriptPath(String syncScriptPath) { this.syncScriptPath = syncScriptPath; }
}
