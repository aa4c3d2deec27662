package trigo_content.view;

import austin.context.AustinContext;
import austin.enum_.gen.UsageReportDataTypeEnum;
import austin.event.Enqueue;
import austin.jspTools.UtilBean;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.HttpServletRequest;

import trigo_content.common.ItemSet;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.IItem;

/**
 * What the entry pages do with items: the actions of the item lists (action_items_form: delete,
 * move, copy or recategorize the checked items) and the save of an item's screen.
 */
public class ItemAction {

    /** The errors of a save (its invalid values), one a line. */
    public static String renderAllErrors(AustinContext ctx, List errors) {
        StringBuffer b = new StringBuffer();
        for (Object e : errors) b.append(StringUtils.escapeForHTML(String.valueOf(e))).append('\n');
        return b.toString();
    }

    /**
     * Carries out the item list action the request posts (action_doit: rm_items, mv_items, cp_items,
     * recategorize_items, on the '|'-separated pipe_delim_item_ids of catalog_id, into the categories
     * category_id_list of hierarchy category_tree_id); the outcome as a message, "" when there is none.
     */
    public static String doAction(HttpServletRequest request, AustinContext ctx) throws Exception {
        String action = StringUtils.checkString(request.getParameter("action_doit"));
        // When no action is posted, nothing is done and no message is shown.
        if (action.length() == 0) return "";
        ICatalog catalog = ctx.getCatalogMgr().getCatalogById(StringUtils.checkInt(request.getParameter("catalog_id"), -1));
        int treeId = StringUtils.checkInt(request.getParameter("category_tree_id"), -1);
        ICategoryTree tree = treeId < 0 ? null : catalog.getCategoryTree(treeId);
        List<ICategory> categories = new ArrayList<ICategory>();
        for (String c : StringUtils.checkString(request.getParameter("category_id_list")).split("\\|")) {
            // Without a hierarchy, category ids are ignored, and mv, cp and recategorize leave
            // items unchanged while still counting them in done.
            if (tree != null && StringUtils.checkInt(c, -1) >= 0) categories.add(tree.getCategory(StringUtils.checkInt(c, -1)));
        }
        int done = 0;
        // All items change in one transaction. A failure on any item rolls back all of them, and
        // only the error is reported.
        ctx.getDBContext().useTransaction(true);
        try {
            for (String id : StringUtils.checkString(request.getParameter("pipe_delim_item_ids")).split("\\|")) {
                // Ids that are not numbers or are negative are skipped, as are ids for which no
                // item comes back.
                IItem item = StringUtils.checkInt(id, -1) < 0 ? null : catalog.getItemById(StringUtils.checkInt(id, -1));
                if (item == null) continue;
                if ("rm_items".equals(action)) {
                    item.delete();
                    Enqueue.enQueueItem(ctx, UsageReportDataTypeEnum.ITEM_DELETED_ENUM, item);
                } else if (tree != null) {
                    // cp adds the categories to the ones the item already has in the hierarchy. mv
                    // and recategorize replace them, so they act the same here.
                    if (!"cp_items".equals(action)) item.removeFromCategories(tree.getId());
                    for (ICategory c : categories) item.addToCategoryMapAndCCMCategories(c);
                    item.save();
                    Enqueue.enQueueItem(ctx, UsageReportDataTypeEnum.ITEM_MODIFIED_ENUM, item);
                }
                done++;
            }
            ctx.getDBContext().commit();
        } catch (Exception e) {
            ctx.getDBContext().rollback();
            return UtilBean.showError(ctx, "The items could not be changed", e);
        }
        // Any action other than rm, cp or mv is reported as recategorized.
        String what = "rm_items".equals(action) ? "deleted" : "cp_items".equals(action) ? "copied" : "mv_items".equals(action) ? "moved"
            : "recategorized";
        return UtilBean.showResult(ctx, done + " item(s) " + what + ".");
    }

    /**
     * Saves the item of an item screen (doit submit_item_changes, submit_add_item, submit_clone_item)
     * or deletes it (submit_del_item): takes the posted values, checks them, puts a new item into the
     * category it was added in, and writes it. Returns 0 when the item was written, 2 when deleted,
     * 1 when nothing changed, -1 when its values are not valid (the errors go to errorMsg and
     * invalidAttribs).
     */
    public static int submit_individual(HttpServletRequest request, AustinContext ctx, ICatalog catalog, ICategoryTree tree, int categoryId,
            IItem item, String doit, StringBuffer errorMsg, StringBuffer resultMsg, ArrayList invalidAttribs) throws Exception {
        if ("submit_del_item".equals(doit)) {
            item.delete();
            Enqueue.enQueueItem(ctx, UsageReportDataTypeEnum.ITEM_DELETED_ENUM, item);
            resultMsg.append("Item ").append(StringUtils.escapeForHTML(item.getPrimaryKey())).append(" was deleted.");
            return 2;
        }
        // Posted values are read first, so validate and isModified see them. The item keeps them
        // even when it is not saved.
        EntryNodeView.setAttributeValues(item, request, ctx, -1, errorMsg, resultMsg, false, null);
        boolean isNew = item.getId() < 0;
        // A new item (negative id) goes into the category it was added in, before recategorizing.
        // Recategorizing the same hierarchy removes it from that category again.
        if (isNew && tree != null && categoryId >= 0) item.addToCategoryMapAndCCMCategories(tree.getCategory(categoryId));
        if ("YES".equals(request.getParameter("recategorize")) && tree != null) {
            // Without a posted hierarchy, the screen's own hierarchy is recategorized.
            int t = StringUtils.checkInt(request.getParameter("category_tree_id"), tree.getId());
            item.removeFromCategories(t);
            ICategoryTree target = catalog.getCategoryTree(t);
            for (String c : StringUtils.checkString(request.getParameter("category_id_list")).split("\\|")) {
                if (target != null && StringUtils.checkInt(c, -1) >= 0) item.addToCategoryMapAndCCMCategories(target.getCategory(Integer.parseInt(c)));
            }
        }
        // Validation comes before the change check, so invalid posted values are reported even
        // when nothing else changed.
        List errors = item.validate(ctx);
        if (!errors.isEmpty()) {
            invalidAttribs.addAll(errors);
            errorMsg.append(renderAllErrors(ctx, errors));
            return -1;
        }
        if (!item.isModified()) {
            resultMsg.append("No change was made.");
            return 1;
        }
        item.save();
        Enqueue.enQueueItem(ctx, isNew ? UsageReportDataTypeEnum.ITEM_ADDED_ENUM : UsageReportDataTypeEnum.ITEM_MODIFIED_ENUM, item);
        resultMsg.append("Item ").append(StringUtils.escapeForHTML(item.getPrimaryKey())).append(isNew ? " was added." : " was saved.");
        return 0;
    }

    /** The items of a catalog whose ids ('|'-separated) are given (none for null), to be changed. */
    public static ItemSet buildItemSet(AustinContext ctx, ICatalog catalog, String pipeDelimIds) {
        // A null or empty string gives an empty set. Non-numeric and negative ids are dropped.
        return ctx.getCatalogMgr().getItemSet(catalog, StringUtils.checkString(pipeDelimIds).isEmpty() ? new int[0]
            : Arrays.stream(pipeDelimIds.split("\\|")).mapToInt(id -> StringUtils.checkInt(id, -1)).filter(id -> id >= 0).toArray(), false);
    }

    /**
     * Saves the items of a bulk form (cat_bulk_edit doit bulk_edit_submit, bulk_clone_submit,
     * bulk_add_submit, the _icm ones also setting their categories in the hierarchy): the item at
     * index i (null: a row left out) takes the values its row (i + 1) posts, and is written when
     * valid, else its errors go to errorMsg. Returns the items written or left as they were.
     */
    public static ArrayList submit_bulk(HttpServletRequest request, AustinContext ctx, ICatalog catalog, ICategoryTree tree, ICategory category,
            ArrayList items, String doit, StringBuffer errorMsg, StringBuffer resultMsg) throws Exception {
        ArrayList done = new ArrayList();
        int written = 0;
        for (int i = 0; i < items.size(); i++) {
            IItem item = (IItem) items.get(i);
            if (item == null) continue;
            // Rows are numbered from 1: the item at index 0 reads row 1's prefixed parameters.
            final String prefix = ItemSetView.rowPrefix(i + 1);
            // Only getParameterValues is prefixed, and that is all readValues and the category_ids
            // read below use. getParameter still reads unprefixed names.
            ServletRequest row = new ServletRequestWrapper(request) {
                public String[] getParameterValues(String name) {
                    return super.getParameterValues(prefix + name);
                }
            };
            EntryNodeView.setAttributeValues(item, row, ctx, -1, errorMsg, resultMsg, true, null);
            if (doit.contains("_icm") && tree != null) {
                // _icm replaces the item's categories in the hierarchy with the row's posted ones.
                // A row posting none leaves the item in no category there.
                item.removeFromCategories(tree.getId());
                String[] ids = row.getParameterValues("category_ids");
                for (int j = 0; ids != null && j < ids.length; j++) item.addToCategoryMapAndCCMCategories(tree.getCategory(Integer.parseInt(ids[j])));
            }
            List errors = item.validate(ctx);
            if (!errors.isEmpty()) {
                errorMsg.append(renderAllErrors(ctx, errors));
                // An invalid item is skipped and left out of the result, while the rest are still
                // saved. There is no transaction, so earlier saves stay.
                continue;
            }
            if (item.isModified()) {
                item.save();
                // A doit starting with bulk_edit is recorded as a modification; clone and add are
                // recorded as additions.
                Enqueue.enQueueItem(ctx, doit.startsWith("bulk_edit") ? UsageReportDataTypeEnum.ITEM_MODIFIED_ENUM
                    : UsageReportDataTypeEnum.ITEM_ADDED_ENUM, item);
                written++;
            }
            // Valid items that were not written are still returned.
            done.add(item);
        }
        resultMsg.append(written).append(doit.startsWith("bulk_add") ? " item(s) added." : doit.startsWith("bulk_clone") ? " item(s) cloned."
            : " item(s) saved.");
        return done;
    }
}
