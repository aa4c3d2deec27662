/*
 * Reads and writes twfl_coa_collaboration_area rows as GenWflCoaCollaborationArea beans, all
 * through one shared instance. Every static method forwards to INSTANCE with a SQL condition whose
 * ? marks take the following arguments in order. The list queries end that condition with an order
 * by coa_name clause. Updates and deletes are keyed on coa_id.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenWflCoaCollaborationAreaTable extends GenTable {

    /**
     * Created when the class loads; the private constructor keeps it the only instance, so every
     * static method works on the same one.
     */
    private static final GenWflCoaCollaborationAreaTable INSTANCE = new GenWflCoaCollaborationAreaTable();

    private GenWflCoaCollaborationAreaTable() {
        // Binds this table name to the bean class for the base class.
        super("twfl_coa_collaboration_area", GenWflCoaCollaborationArea.class);
    }

    public static GenWflCoaCollaborationAreaTable inst() {
        return INSTANCE;
    }

    public static GenWflCoaCollaborationArea getById(AustinContext ctx, int id) throws Exception {
        return (GenWflCoaCollaborationArea) INSTANCE.selectOne(ctx, "coa_id = ?", id);
    }

    public static GenWflCoaCollaborationArea getByName(AustinContext ctx, int companyId, String name) throws Exception {
        // The name only matches within one company; companyId and name fill the two ? marks in
        // that order.
        return (GenWflCoaCollaborationArea) INSTANCE.selectOne(ctx, "coa_company_id = ? and coa_name = ?", companyId, name);
    }

    /** The collaboration areas of a company, by name. */
    public static GenWflCoaCollaborationArea[] getByCompany(AustinContext ctx, int companyId) throws Exception {
        // The order by rides inside the condition string, so it must stay last, after the
        // placeholder.
        return (GenWflCoaCollaborationArea[]) INSTANCE.select(ctx, "coa_company_id = ? order by coa_name", companyId);
    }

    /** The collaboration areas running a workflow, by name. */
    public static GenWflCoaCollaborationArea[] getByWflId(AustinContext ctx, int workflowId) throws Exception {
        return (GenWflCoaCollaborationArea[]) INSTANCE.select(ctx, "coa_workflow_id = ? order by coa_name", workflowId);
    }

    /** The collaboration areas working on the entries of a catalog or hierarchy. */
    public static GenWflCoaCollaborationArea[] getBySrcContainer(AustinContext ctx, int containerId) throws Exception {
        return (GenWflCoaCollaborationArea[]) INSTANCE.select(ctx, "coa_src_container_id = ? order by coa_name", containerId);
    }

    public static int insert(AustinContext ctx, GenWflCoaCollaborationArea c) throws Exception {
        return INSTANCE.insertBean(ctx, c);
    }

    public static int update(AustinContext ctx, GenWflCoaCollaborationArea c) throws Exception {
        // The key comes from the bean itself, so a bean whose id was never set (0) is matched
        // against coa_id = 0 rather than the intended row.
        return INSTANCE.updateBean(ctx, c, "coa_id = ?", c.getId());
    }

    public static int delete(AustinContext ctx, int id) throws Exception {
        return INSTANCE.delete(ctx, "coa_id = ?", id);
    }
}
