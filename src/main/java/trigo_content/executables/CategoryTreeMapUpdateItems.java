package trigo_content.executables;

import austin.context.AustinContext;
import austin.util.StringUtils;

import trigo_content.common.CategoryTreeMap;
import trigo_content.interfaces.ICategoryTree;
import trigo_scheduler.common.Job;
import trigo_scheduler.common.RunningInfoPlus;
import trigo_scheduler.interfaces.IExecutable;

/**
 * The job putting the items of the mapped categories of a hierarchy (src_cat_tree_id) into the
 * categories of another hierarchy (dst_cat_tree_id) the map gives them.
 */
public class CategoryTreeMapUpdateItems implements IExecutable {

    public String execute(AustinContext ctx, Job job, RunningInfoPlus run) throws Exception {
        // The transaction covers all the category assignments the map adds.
        ctx.getDBContext().useTransaction();
        ICategoryTree src = ctx.getCatalogMgr().getCategoryTreeById(StringUtils.checkInt(job.getParam("src_cat_tree_id"), -1));
        ICategoryTree dst = ctx.getCatalogMgr().getCategoryTreeById(StringUtils.checkInt(job.getParam("dst_cat_tree_id"), -1));
        // The cast is needed because updateItems is called on the concrete CategoryTreeMap.
        CategoryTreeMap map = (CategoryTreeMap) src.getCategoryTreeMap(dst);
        run.debug("Updating the items of the map from " + src.getName() + " to " + dst.getName());
        // This is the number of item-category assignments added, not the number of items.
        int added = map.updateItems();
        return added + " item categories added by the map from " + src.getName() + " to " + dst.getName();
    }
}
