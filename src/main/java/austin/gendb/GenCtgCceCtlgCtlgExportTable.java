/*
 * Gives static access to the rows of tctg_cce_ctlg_ctlg_export through one shared instance of the
 * table class. Each static method passes a where clause to a method inherited from GenTable, and
 * the ? placeholders are bound in order to the arguments that follow.
 */
package austin.gendb;

import austin.context.AustinContext;
import austin.error.AustinException;

/** The exports of catalogs into catalogs, tctg_cce_ctlg_ctlg_export. */
public class GenCtgCceCtlgCtlgExportTable extends GenTable {

    /**
     * Built when the class loads; the private constructor keeps it the only instance, so inst()
     * and every static method work on it.
     */
    private static final GenCtgCceCtlgCtlgExportTable INSTANCE = new GenCtgCceCtlgCtlgExportTable();

    private GenCtgCceCtlgCtlgExportTable() {
        super("tctg_cce_ctlg_ctlg_export", GenCtgCceCtlgCtlgExport.class);
    }

    public static GenCtgCceCtlgCtlgExportTable inst() {
        return INSTANCE;
    }

    public static int insert(AustinContext ctx, GenCtgCceCtlgCtlgExport export) throws Exception {
        return INSTANCE.insertBean(ctx, export);
    }

    public static int update(AustinContext ctx, GenCtgCceCtlgCtlgExport export) throws Exception {
        // Matches on cce_id alone, taken from the bean, so the bean's id must be set first; unlike
        // delete and getById, the company is not part of this condition.
        return INSTANCE.updateBean(ctx, export, "cce_id = ?", export.getId());
    }

    public static int delete(AustinContext ctx, int companyId, int id) throws Exception {
        return INSTANCE.delete(ctx, "cce_company_id = ? and cce_id = ?", companyId, id);
    }

    public static GenCtgCceCtlgCtlgExport getById(AustinContext ctx, int companyId, int id) throws AustinException {
        return (GenCtgCceCtlgCtlgExport) INSTANCE.selectOne(ctx, "cce_company_id = ? and cce_id = ?", companyId, id);
    }

    public static GenCtgCceCtlgCtlgExport getByName(AustinContext ctx, int companyId, String name) throws Exception {
        return (GenCtgCceCtlgCtlgExport) INSTANCE.selectOne(ctx, "cce_company_id = ? and cce_name = ?", companyId, name);
    }

    public static GenCtgCceCtlgCtlgExport[] getByRequestId(AustinContext ctx, int companyId, int requestId) throws Exception {
        // Several exports can carry the same request id, so this returns an array rather than one
        // row.
        return (GenCtgCceCtlgCtlgExport[]) INSTANCE.select(ctx, "cce_company_id = ? and cce_request_id = ?", companyId, requestId);
    }
}
