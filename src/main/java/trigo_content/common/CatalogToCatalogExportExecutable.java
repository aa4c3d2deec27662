package trigo_content.common;

import austin.context.AustinContext;
import austin.enum_.gen.RequestStatusEnum;
import austin.event.Enqueue;
import austin.gendb.GenAppReqRequest;
import austin.gendb.GenAppReqRequestTable;
import austin.util.Checks;
import austin.util.StringUtils;

import java.util.Date;

import trigo_scheduler.common.Job;
import trigo_scheduler.common.RunningInfoPlus;
import trigo_scheduler.interfaces.IExecutable;

/**
 * Runs an export of a catalog into a catalog (the job's parameter cce_id): writes its items, or,
 * when it has an approver, checks them and leaves its request pending approval (the approval
 * writes them).
 */
public class CatalogToCatalogExportExecutable implements IExecutable {

    public String execute(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception {
        CatalogToCatalogExport export = CatalogToCatalogExport.getById(ctx, StringUtils.checkInt(job.getParam("cce_id"), -1));
        String result = "Catalog export " + export.getName() + ": ";
        try {
            if (!Checks.isRequestIdValid(export.getRequestId())) return result += export.transfer(true, run);
            String checked = export.transfer(false, run);
            GenAppReqRequest req = GenAppReqRequestTable.getById(ctx, ctx.getCompanyId(), export.getRequestId());
            req.setStatus(RequestStatusEnum.PENDING_ENUM.db);
            req.setRequesterId(job.getUserId());
            req.setRequestDate(new Date());
            req.setRequestTxt("The catalog export " + export.getName() + " has " + checked + " and is <b>pending approval</b>");
            req.setResponseTxt(null);
            req.setResponseDate(null);
            GenAppReqRequestTable.updateAll(ctx, req);
            return result += checked + ", waiting for approval";
        } catch (Exception e) {
            result += e.getMessage();
            throw e;
        } finally {
            Enqueue.enQueueDbToMkt(ctx, result, export.getId());
        }
    }
}
