/*
 * Rolls a hierarchy back to a stored version as a scheduled job. It reads both ids, opens a
 * transaction, takes the hierarchy's master lock, then rolls back and reports the version's
 * display name.
 */
package trigo_content.executables;

import austin.context.AustinContext;
import austin.enum_.gen.LockObjectEnum;
import austin.error.AustinException;
import austin.util.StringUtils;

import trigo_content.common.CategoryTree;
import trigo_content.interfaces.ICategoryTree;
import trigo_scheduler.common.Job;
import trigo_scheduler.common.RunningInfoPlus;
import trigo_scheduler.interfaces.IExecutable;

/** The job rolling a hierarchy (parameter ctr_id) back to a frozen version (version_id), under its lock. */
public class CategoryTreeRollback implements IExecutable {

    public String execute(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception {
        int id = StringUtils.checkInt(job.getParam("ctr_id"), -1);
        // A missing or non-numeric version gives -1. It is passed to the rollback unchecked here.
        int version = StringUtils.checkInt(job.getParam("version_id"), -1);
        // Started before locking and rolling back, so both run in one transaction.
        ctx.getDBContext().useTransaction();
        ICategoryTree tree = ctx.getCatalogMgr().getCategoryTreeById(id);
        // If another user holds the lock, the job fails with the hierarchy's name and nothing is
        // rolled back.
        if (!ctx.getLockMgr().acquireMasterLock(LockObjectEnum.CATEGORY_TREE_ENUM, id)) {
            throw new AustinException("The hierarchy " + tree.getName() + " is in use.");
        }
        run.debug("Rolling hierarchy " + tree.getName() + " back to version " + version);
        CategoryTree.rollbackTo(ctx, id, version);
        // The version is named through the catalog manager rather than by its number.
        return "Hierarchy " + tree.getName() + " rolled back to " + ctx.getCatalogMgr().getVersionDisplayName(tree, version);
    }
}
