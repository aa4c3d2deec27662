/*
 * Resolves the report from the job parameter and generates its documents. It lists each document's
 * path and, when the report has a destination, sends each file from under the document store root
 * right after it is generated. The returned text sums up the paths and the sends.
 */
package trigo_report.common;

import austin.context.AustinContext;
import austin.error.AustinException;
import austin.util.StringUtils;

import java.io.File;

import trigo_connectivity.common.Distribution;
import trigo_docstore.common.DocStoreMgr;
import trigo_docstore.interfaces.IDoc;
import trigo_report.interfaces.IReport;
import trigo_scheduler.common.Job;
import trigo_scheduler.common.RunningInfoPlus;
import trigo_scheduler.interfaces.IExecutable;

/** Runs a report (the job's parameter "report_id"): its output is kept in the document store and sent through its distribution. */
public class ReportExecutable implements IExecutable {

    public String execute(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception {
        // A missing or non-numeric parameter becomes -1.
        IReport report = ctx.getReportMgr().getReportById(StringUtils.checkInt(job.getParam("report_id"), -1));
        if (report == null) throw new AustinException("There is no report " + job.getParam("report_id"));
        run.debug("Running the report script " + report.getType() + " with " + report.getParamsPath());
        Distribution dist = Distribution.getById(ctx, report.getDestinationId());
        StringBuffer result = new StringBuffer();
        StringBuffer sent = new StringBuffer();
        for (IDoc doc : report.generate(run)) {
            result.append(result.length() > 0 ? ", " : "").append(doc.getPath());
            if (dist == null) continue;
            try {
                sent.append(sent.length() > 0 ? ", " : "").append(dist.send(ctx, new File(DocStoreMgr.getRoot(), doc.getPath()),
                    "Report " + report.getName() + ": " + doc.getPath(), null));
            } catch (AustinException e) {
                // The first failed send ends the run, and the message lists the paths so far, the
                // failing one included.
                throw new AustinException("Report written to " + result + " but not sent: " + e.getMessage());
            }
        }
        // For documents a and b sent through X, this gives "Report written to a, b, sent to X: "
        // followed by both send results.
        return "Report written to " + result + (dist == null ? ", no distribution" : ", sent to " + dist.getDistributionName() + ": " + sent);
    }
}
