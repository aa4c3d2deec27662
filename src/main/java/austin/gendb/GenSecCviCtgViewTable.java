/*
 * Reads and inserts rows of tsec_cvi_ctg_view through one shared instance, by company or by view
 * id, with bound ? values handed to inherited GenTable queries.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenSecCviCtgViewTable extends GenTable {

    private static final GenSecCviCtgViewTable INSTANCE = new GenSecCviCtgViewTable();

    private GenSecCviCtgViewTable() {
        super("tsec_cvi_ctg_view", GenSecCviCtgView.class);
    }

    public static GenSecCviCtgViewTable inst() {
        return INSTANCE;
    }

    /** The views of the containers of a company. */
    public static GenSecCviCtgView[] getByCmp(AustinContext ctx, int companyId) throws Exception {
        // Sorting on upper(cvi_view_name) ignores case, so "alpha" comes before "Beta" because
        // ALPHA sorts before BETA.
        return (GenSecCviCtgView[]) INSTANCE.select(ctx, "cvi_company_id = ? order by upper(cvi_view_name)", companyId);
    }

    public static GenSecCviCtgView getById(AustinContext ctx, int viewId) throws Exception {
        return (GenSecCviCtgView) INSTANCE.selectOne(ctx, "cvi_view_id = ?", viewId);
    }

    public static int insert(AustinContext ctx, GenSecCviCtgView cvi) throws Exception {
        return INSTANCE.insertBean(ctx, cvi);
    }
}
