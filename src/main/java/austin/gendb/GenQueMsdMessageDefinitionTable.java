/*
 * Finds and stores message types in tque_msd_message_definition through one shared table instance.
 * A type can be looked up either by company and id or by queue and name.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenQueMsdMessageDefinitionTable extends GenTable {

    private static final GenQueMsdMessageDefinitionTable INSTANCE = new GenQueMsdMessageDefinitionTable();

    private GenQueMsdMessageDefinitionTable() {
        super("tque_msd_message_definition", GenQueMsdMessageDefinition.class);
    }

    public static GenQueMsdMessageDefinitionTable inst() {
        return INSTANCE;
    }

    public static GenQueMsdMessageDefinition getById(AustinContext ctx, int companyId, int typeId) throws Exception {
        // Looking up by id also requires the company to match, so a type id from another company
        // yields no row.
        return (GenQueMsdMessageDefinition) INSTANCE.selectOne(ctx, "msd_company_id = ? and msd_type_id = ?", companyId, typeId);
    }

    public static GenQueMsdMessageDefinition getByQueueAndName(AustinContext ctx, int queueId, String name) throws Exception {
        // The name lookup is scoped to a queue rather than a company, so the same name under two
        // queues gives two distinct types.
        return (GenQueMsdMessageDefinition) INSTANCE.selectOne(ctx, "msd_queue_id = ? and msd_name = ?", queueId, name);
    }

    public static int insert(AustinContext ctx, GenQueMsdMessageDefinition def) throws Exception {
        return INSTANCE.insertBean(ctx, def);
    }
}
