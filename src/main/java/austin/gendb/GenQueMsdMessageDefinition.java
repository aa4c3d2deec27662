/*
 * Row bean for a named message type of a queue: its type id, company, queue and name, with an
 * empty constructor that leaves every field at its default.
 */
package austin.gendb;

/** A message type of a queue, by name: a row of tque_msd_message_definition. */
public class GenQueMsdMessageDefinition {

    private int typeId;
    private int companyId;
    private int queueId;
    private String name;

    public GenQueMsdMessageDefinition() {
    }

    public int getTypeId() { return typeId; }
    public void setTypeId(int typeId) { this.typeId = typeId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public int getQueueId() { return queueId; }
    public void setQueueId(int queueId) { this.queueId = queueId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
