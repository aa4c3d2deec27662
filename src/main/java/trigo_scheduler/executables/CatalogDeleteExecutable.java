/*
 * Deletes one catalog as a scheduled job. It reads catalog_id from the job's parameters and looks
 * up the catalog's name for its messages. It then takes the catalog's master lock, deletes the
 * catalog, and returns a sentence that becomes the run's result.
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

/** Deletes the catalog of the job's parameter catalog_id, with its items in every version, holding the catalog's lock. */
public class CatalogDeleteExecutable implements IExecutable {

    public String execute(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception {
        int catalogId = StringUtils.checkInt(job.getParam("catalog_id"), -1);
        String name = ctx.getCatalogMgr().getCatalogNameById(catalogId);
        // The transaction is switched on before the lock and the delete, so both belong to the
        // transaction that the scheduler commits or rolls back when the run ends.
        ctx.getDBContext().useTransaction(true);
        if (!ctx.getLockMgr().acquireMasterLock(LockObjectEnum.CATALOG_ENUM, catalogId)) {
            throw new AustinException("The catalog " + name + " is locked.");
        }
        run.debug("Deleting catalog " + name);
        Catalog.delete(ctx, catalogId);
        return "Catalog " + name + " deleted";
    }
}
