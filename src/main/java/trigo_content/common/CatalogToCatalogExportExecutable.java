package trigo_content.common;

import austin.context.AustinContext;
import austin.enum_.gen.RequestStatusEnum;
import austin.event.Enqueue;
import austin.util.Checks;
import austin.util.StringUtils;

import trigo_connectivity.common.DbToMkt;
import trigo_scheduler.common.Job;
import trigo_scheduler.common.RunningInfoPlus;
import trigo_scheduler.interfaces.IExecutable;

/**
 * Runs an export of a catalog into a catalog (the job's parameter cce_id): writes its items, or,
 * when it has an approver, checks them (its request PENDING meanwhile) and leaves the request to
 * the approver (NEW, pending approval): the approval writes them.
 */
public class CatalogToCatalogExportExecutable implements IExecutable {

    public String execute(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception {
        // A missing or non-numeric cce_id becomes -1, and getById then throws.
        CatalogToCatalogExport export = CatalogToCatalogExport.getById(ctx, StringUtils.checkInt(job.getParam("cce_id"), -1));
        boolean approval = Checks.isRequestIdValid(export.getRequestId());
        String result = "Catalog export " + export.getName() + ": ";
        try {
            // Without an approver, the items are written in this run.
            if (!approval) return result += export.transfer(true, run);
            DbToMkt.setRequest(ctx, export.getRequestId(), RequestStatusEnum.PENDING_ENUM, job.getUserId(), "The catalog export "
                + export.getName() + " is being checked.");
            String checked = export.transfer(false, run);
            // After a successful check, the request goes back to NEW for the approver. The
            // approval then writes the items through completeApproved.
            DbToMkt.setRequest(ctx, export.getRequestId(), RequestStatusEnum.NEW_ENUM, job.getUserId(), "The catalog export "
                + export.getName() + " has " + checked + " and is <b>pending approval</b>");
            return result += checked + ", waiting for approval";
        } catch (Exception e) {
            result += e.getMessage();
            // The request text carries HTML (see the <b> above), so the error message is escaped
            // before it goes in.
            if (approval) DbToMkt.setRequest(ctx, export.getRequestId(), RequestStatusEnum.NEW_ENUM, job.getUserId(), "The catalog export "
                + export.getName() + " failed: " + StringUtils.escapeForHTML(e.getMessage()));
            throw e;
        } finally {
            // The result is queued on failure as well, and then it holds the error message.
            Enqueue.enQueueDbToMkt(ctx, result, export.getId());
        }
    }
}
