/*
 * Row bean for one named attribute value of a message type within a company.
 */
package austin.gendb;

/**
 * One attribute of a message type (see MessageTypeAttrs) in a company: a row of
 * tque_mtd_queue_msg_type_detail.
 */
public class GenQueMtdQueueMsgTypeDetail {

    private int typeId;
    private int companyId;
    /**
     * attrName has no getter or setter here, so the four-argument constructor is the only shown
     * way to give it a value.
     */
    private String attrName;
    private String value;

    public GenQueMtdQueueMsgTypeDetail() {
    }

    /**
     * Builds a complete row in one step, ready for insert.
     */
    public GenQueMtdQueueMsgTypeDetail(int typeId, int companyId, String attrName, String value) {
        this.typeId = typeId;
        this.companyId = companyId;
        this.attrName = attrName;
        this.value = value;
    }

    public int getTypeId() { return typeId; }
    public void setTypeId(int typeId) { this.typeId = typeId; }
    public int getCompanyId() { return companyId; }
    public void setCompanyId(int companyId) { this.companyId = companyId; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
