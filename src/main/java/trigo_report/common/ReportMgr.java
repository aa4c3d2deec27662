package trigo_report.common;

import austin.context.AustinContext;
import austin.gendb.GenRptRpiReportInstance;
import austin.gendb.GenRptRpiReportInstanceTable;

import trigo_report.interfaces.IReport;

/** The reports of the company worked on. */
public class ReportMgr {

    private final AustinContext ctx;

    public ReportMgr(AustinContext ctx) {
        this.ctx = ctx;
    }

    /** The report of the company with the id, or null. */
    public IReport getReportById(int id) throws Exception {
        GenRptRpiReportInstance row = GenRptRpiReportInstanceTable.getById(ctx, id);
        // A report of another company counts as absent.
        return row == null || row.getCompanyId() != ctx.getCompanyId() ? null : new Report(ctx, row);
    }

    public IReport[] getAllReports() throws Exception {
        // Only rows of the context's company are returned.
        GenRptRpiReportInstance[] rows = GenRptRpiReportInstanceTable.getByCompany(ctx, ctx.getCompanyId());
        IReport[] reports = new IReport[rows.length];
        for (int i = 0; i < rows.length; i++) reports[i] = new Report(ctx, rows[i]);
        return reports;
    }

    /** A report of a row not stored yet (insert stores it). */
    public IReport buildReport(GenRptRpiReportInstance row) {
        return new Report(ctx, row);
    }

    /** Deletes a report with its job. */
    public void delReportById(int id) throws Exception {
        IReport report = getReportById(id);
        // An unknown id, or a report of another company, deletes nothing. The cast holds because
        // getReportById builds only Report objects.
        if (report != null) ((Report) report).delete();
    }
}
