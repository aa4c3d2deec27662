/*
 * Gives lookups, insert, update and delete for twfl_wfd_workflow_def rows as GenWflWfdWorkflowDef
 * beans, all through the one INSTANCE built at class load. Lookups by name and by container type
 * are scoped to a company. List results are sorted by wfd_name through an order by clause at the
 * end of the condition.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenWflWfdWorkflowDefTable extends GenTable {

    private static final GenWflWfdWorkflowDefTable INSTANCE = new GenWflWfdWorkflowDefTable();

    private GenWflWfdWorkflowDefTable() {
        super("twfl_wfd_workflow_def", GenWflWfdWorkflowDef.class);
    }

    public static GenWflWfdWorkflowDefTable inst() {
        return INSTANCE;
    }

    public static GenWflWfdWorkflowDef getById(AustinContext ctx, int id) throws Exception {
        return (GenWflWfdWorkflowDef) INSTANCE.selectOne(ctx, "wfd_id = ?", id);
    }

    public static GenWflWfdWorkflowDef getByName(AustinContext ctx, int companyId, String name) throws Exception {
        // The name only matches within companyId; the arguments fill the ? marks in the order
        // companyId, name.
        return (GenWflWfdWorkflowDef) INSTANCE.selectOne(ctx, "wfd_company_id = ? and wfd_name = ?", companyId, name);
    }

    /** The workflows of a company, by name. */
    public static GenWflWfdWorkflowDef[] getByCompany(AustinContext ctx, int companyId) throws Exception {
        return (GenWflWfdWorkflowDef[]) INSTANCE.select(ctx, "wfd_company_id = ? order by wfd_name", companyId);
    }

    /** The workflows of a company working on a kind of container (ContainerTypeEnum db value). */
    public static GenWflWfdWorkflowDef[] getByType(AustinContext ctx, int companyId, String containerType) throws Exception {
        // companyId then containerType fill the two ? marks; the order by clause stays after them
        // at the end of the condition.
        return (GenWflWfdWorkflowDef[]) INSTANCE.select(ctx, "wfd_company_id = ? and wfd_container_type = ? order by wfd_name",
            companyId, containerType);
    }

    public static int insert(AustinContext ctx, GenWflWfdWorkflowDef w) throws Exception {
        return INSTANCE.insertBean(ctx, w);
    }

    public static int update(AustinContext ctx, GenWflWfdWorkflowDef w) throws Exception {
        // Keyed on the bean's own id, so it must be set to the row being changed before this call.
        return INSTANCE.updateBean(ctx, w, "wfd_id = ?", w.getId());
    }

    public static int delete(AustinContext ctx, int id) throws Exception {
        return INSTANCE.delete(ctx, "wfd_id = ?", id);
    }
}
