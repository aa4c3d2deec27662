/*
 * Reads, deletes and inserts single attributes of message types in tque_mtd_queue_msg_type_detail
 * through one shared table instance. Each attribute is addressed by company, type id and attribute
 * name together.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenQueMtdQueueMsgTypeDetailTable extends GenTable {

    private static final GenQueMtdQueueMsgTypeDetailTable INSTANCE = new GenQueMtdQueueMsgTypeDetailTable();

    private GenQueMtdQueueMsgTypeDetailTable() {
        super("tque_mtd_queue_msg_type_detail", GenQueMtdQueueMsgTypeDetail.class);
    }

    public static GenQueMtdQueueMsgTypeDetailTable inst() {
        return INSTANCE;
    }

    public static GenQueMtdQueueMsgTypeDetail getByIdAttrName(AustinContext ctx, int companyId, int typeId, String attrName)
            throws Exception {
        // All three parts of the key must match, so the same attribute name under another company
        // or type is never returned.
        return (GenQueMtdQueueMsgTypeDetail) INSTANCE.selectOne(ctx,
            "mtd_company_id = ? and mtd_type_id = ? and mtd_attr_name = ?", companyId, typeId, attrName);
    }

    public static int delByIdAttrName(AustinContext ctx, int companyId, int typeId, String attrName) throws Exception {
        // Uses the same three conditions as getByIdAttrName, so a delete followed by an insert
        // replaces exactly the row that lookup would find.
        return INSTANCE.delete(ctx, "mtd_company_id = ? and mtd_type_id = ? and mtd_attr_name = ?", companyId, typeId, attrName);
    }

    public static int insert(AustinContext ctx, GenQueMtdQueueMsgTypeDetail detail) throws Exception {
        return INSTANCE.insertBean(ctx, detail);
    }
}
