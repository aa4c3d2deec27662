/*
 * Deletes one hierarchy as a scheduled job: it reads the id, opens a transaction, takes the master
 * lock, asks the hierarchy whether it may be deleted, and only then deletes it.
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

/** The job deleting a hierarchy (parameter ctr_id) with its categories, versions and maps, under its lock. */
public class CategoryTreeDelete implements IExecutable {

    public String execute(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception {
        // A missing or non-numeric parameter gives -1.
        int id = StringUtils.checkInt(job.getParam("ctr_id"), -1);
        // The transaction starts before the lock and the delete, so all of their work is done in
        // it.
        ctx.getDBContext().useTransaction();
        ICategoryTree tree = ctx.getCatalogMgr().getCategoryTreeById(id);
        // The tree is read before locking so the refusal can name it.
        if (!ctx.getLockMgr().acquireMasterLock(LockObjectEnum.CATEGORY_TREE_ENUM, id)) {
            throw new AustinException("The hierarchy " + tree.getName() + " is in use.");
        }
        // A non-null result is the reason for refusing, thrown as the job's error.
        String refused = tree.checkIfCanDelete(1);
        if (refused != null) throw new AustinException(refused);
        run.debug("Deleting hierarchy " + tree.getName());
        CategoryTree.delete(ctx, id);
        return "Hierarchy " + tree.getName() + " deleted";
    }
}
