/*
 * Rolls one catalog back as a scheduled job. It reads catalog_id and version_id from the job's
 * parameters and takes the catalog's master lock. It then calls the catalog rollback to that
 * version and returns a sentence that becomes the run's result.
 */
package trigo_scheduler.executables;

import austin.context.AustinContext;
import austin.enum_.gen.LockObjectEnum;
import austin.error.AustinException;
import austin.util.StringUtils;

import trigo_content.common.Catalog;
import trigo_scheduler.common.Job;
import trigo_scheduler.common.RunningInfoPlus;
import trigo_scheduler.interfaces.IExecutable;

/** Rolls the catalog of the job's parameter catalog_id back to its version version_id, holding the catalog's lock. */
public class CatalogRollbackExecutable implements IExecutable {

    public String execute(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception {
        int catalogId = StringUtils.checkInt(job.getParam("catalog_id"), -1);
        int version = StringUtils.checkInt(job.getParam("version_id"), -1);
        String name = ctx.getCatalogMgr().getCatalogNameById(catalogId);
        ctx.getDBContext().useTransaction(true);
        // A lock that cannot be taken throws, so the run ends in error, the scheduler rolls the
        // transaction back, and the catalog rollback is never attempted.
        if (!ctx.getLockMgr().acquireMasterLock(LockObjectEnum.CATALOG_ENUM, catalogId)) {
            throw new AustinException("The catalog " + name + " is locked.");
        }
        run.debug("Rolling catalog " + name + " back to version " + version);
        Catalog.rollbackTo(ctx, catalogId, version);
        return "Catalog " + name + " rolled back to version " + version;
    }
}
