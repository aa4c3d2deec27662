/*
 * Reads and writes twbs_wbs_webservice through one shared GenTable instance. The lookups by id, or
 * by company and name, return null when nothing matches. The company list is sorted by name, and
 * update and delete both match on wbs_id.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenWbsWbsWebserviceTable extends GenTable {

    public static final int ID_DEFAULT_VALUE = -1;
    public static final String NAME_DEFAULT_VALUE = "";
    public static final String DESC_DEFAULT_VALUE = "";
    public static final String PROTOCOL_DEFAULT_VALUE = "SOAP_HTTP";
    public static final String STYLE_DEFAULT_VALUE = "DOCUMENT";
    public static final String STORE_INCOMING_DEFAULT_VALUE = "N";
    public static final String STORE_OUTGOING_DEFAULT_VALUE = "N";
    public static final String DEPLOYED_DEFAULT_VALUE = "N";

    private static final GenWbsWbsWebserviceTable INSTANCE = new GenWbsWbsWebserviceTable();

    private GenWbsWbsWebserviceTable() {
        super("twbs_wbs_webservice", GenWbsWbsWebservice.class);
    }

    public static GenWbsWbsWebserviceTable inst() {
        return INSTANCE;
    }

    public static GenWbsWbsWebservice[] getByCompany(AustinContext ctx, int companyId) throws Exception {
        return (GenWbsWbsWebservice[]) INSTANCE.select(ctx, "wbs_company_id = ? order by wbs_name", companyId);
    }

    public static GenWbsWbsWebservice getById(AustinContext ctx, int id) throws Exception {
        return (GenWbsWbsWebservice) INSTANCE.selectOne(ctx, "wbs_id = ?", id);
    }

    /**
     * Returns the first match if a name occurs more than once for a company, or null if there is
     * none.
     */
    public static GenWbsWbsWebservice getByCompanyAndName(AustinContext ctx, int companyId, String name) throws Exception {
        return (GenWbsWbsWebservice) INSTANCE.selectOne(ctx, "wbs_company_id = ? and wbs_name = ?", companyId, name);
    }

    public static int insert(AustinContext ctx, GenWbsWbsWebservice wbs) throws Exception {
        return INSTANCE.insertBean(ctx, wbs);
    }

    /**
     * Rewrites every column, so fields left unset on the bean overwrite the stored values. Returns
     * the rows changed, which is 0 when the id is absent.
     */
    public static int update(AustinContext ctx, GenWbsWbsWebservice wbs) throws Exception {
        return INSTANCE.updateBean(ctx, wbs, "wbs_id = ?", wbs.getId());
    }

    /** Deletes a web service; its transactions go with it. */
    public static int delById(AustinContext ctx, int id) throws Exception {
        return INSTANCE.delete(ctx, "wbs_id = ?", id);
    }
}
