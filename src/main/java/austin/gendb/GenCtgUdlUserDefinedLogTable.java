/*
 * Reads and writes user-defined log definitions in tctg_udl_user_defined_log through one shared
 * instance. Lookups are scoped to a company. A container's logs are found by its id together with
 * its type, since the id alone does not say whether it names a catalog or a hierarchy.
 */
package austin.gendb;

import austin.context.AustinContext;

/** The user-defined logs: rows of tctg_udl_user_defined_log. */
public class GenCtgUdlUserDefinedLogTable extends GenTable {

    private static final GenCtgUdlUserDefinedLogTable INSTANCE = new GenCtgUdlUserDefinedLogTable();

    private GenCtgUdlUserDefinedLogTable() {
        super("tctg_udl_user_defined_log", GenCtgUdlUserDefinedLog.class);
    }

    public static GenCtgUdlUserDefinedLogTable inst() {
        return INSTANCE;
    }

    /** The log of a company with the id, or null. */
    public static GenCtgUdlUserDefinedLog getById(AustinContext ctx, int companyId, int id) throws Exception {
        return (GenCtgUdlUserDefinedLog) INSTANCE.selectOne(ctx, "udl_company_id = ? and udl_id = ?", companyId, id);
    }

    /** The logs of a container, by name. */
    public static GenCtgUdlUserDefinedLog[] getByContainer(AustinContext ctx, int companyId, int containerId, String containerType)
            throws Exception {
        // All three filters must match; the same container id under the other type gives a
        // different list.
        return (GenCtgUdlUserDefinedLog[]) INSTANCE.select(ctx,
            "udl_company_id = ? and udl_container_id = ? and udl_container_type = ? order by udl_name", companyId, containerId, containerType);
    }

    public static int insert(AustinContext ctx, GenCtgUdlUserDefinedLog row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }

    public static int update(AustinContext ctx, GenCtgUdlUserDefinedLog row) throws Exception {
        // Matches udl_id alone, without the company, so the bean's id picks the row.
        return INSTANCE.updateBean(ctx, row, "udl_id = ?", row.getId());
    }

    /**
     * Removes only the log definition; its entries in tctg_ule_user_log_entry are deleted
     * separately, through GenCtgUleUserLogEntryTable.deleteByLogId.
     */
    public static int delete(AustinContext ctx, int id) throws Exception {
        return INSTANCE.delete(ctx, "udl_id = ?", id);
    }
}
