/*
 * Gets, lists, inserts and deletes reports in trpt_rpi_report_instance through one shared table
 * instance. Only the listing filters by company.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenRptRpiReportInstanceTable extends GenTable {

    private static final GenRptRpiReportInstanceTable INSTANCE = new GenRptRpiReportInstanceTable();

    private GenRptRpiReportInstanceTable() {
        super("trpt_rpi_report_instance", GenRptRpiReportInstance.class);
    }

    public static GenRptRpiReportInstanceTable inst() {
        return INSTANCE;
    }

    public static GenRptRpiReportInstance getById(AustinContext ctx, int id) throws Exception {
        // The company is not part of the where clause, so the row with this id is returned
        // whatever company owns it.
        return (GenRptRpiReportInstance) INSTANCE.selectOne(ctx, "rpi_id = ?", id);
    }

    public static GenRptRpiReportInstance[] getByCompany(AustinContext ctx, int companyId) throws Exception {
        // The reports come ordered by their name, the document of input parameters, within the one
        // company.
        return (GenRptRpiReportInstance[]) INSTANCE.select(ctx, "rpi_company_id = ? order by rpi_name", companyId);
    }

    public static int insert(AustinContext ctx, GenRptRpiReportInstance report) throws Exception {
        return INSTANCE.insertBean(ctx, report);
    }

    public static int delete(AustinContext ctx, int id) throws Exception {
        // Removes by report id alone, regardless of company.
        return INSTANCE.delete(ctx, "rpi_id = ?", id);
    }
}
