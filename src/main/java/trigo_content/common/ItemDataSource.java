package trigo_content.common;

import austin.context.AustinContext;
import austin.db.Int1DProcessor;
import austin.db.Query;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ISelection;

/**
 * The items a selection picks from its catalog, at the catalog's version, by primary key (or items
 * given by id, in their order): their number and their ids, all of them or a page of them.
 */
public class ItemDataSource {

    /** The ids of the items of a data source. */
    public class ItemIdSource implements trigo_element.interfaces.IIdSource {
        public int[] getIds() throws Exception {
            // Read once and kept. A source made from given ids never runs the query, which needs a
            // selection.
            if (ids == null) ids = (int[]) query("itm.itm_id").execute(Int1DProcessor.inst());
            return ids;
        }
    }

    private final AustinContext ctx;
    private final ICatalog catalog;
    private final ISelection selection;
    private int[] ids;

    public ItemDataSource(AustinContext ctx, ISelection selection) {
        this.ctx = ctx;
        this.catalog = selection.getCatalog();
        this.selection = selection;
    }

    /** The items of these ids. */
    public ItemDataSource(AustinContext ctx, ICatalog catalog, int[] ids) {
        this.ctx = ctx;
        this.catalog = catalog;
        this.selection = null;
        this.ids = ids;
    }

    public ICatalog getCatalog() {
        return catalog;
    }

    private Query query(String columns) throws Exception {
        ICatalog c = selection.getCatalog();
        // The rule may name #VERSION#; it becomes the catalog's version number so the condition
        // reads the same version as the rows.
        String rule = selection.getCondition().replace(Selection.VERSION, "" + c.getVersionId());
        // A row is live at version v when itm_version_id <= v <= itm_next_version_id. Ordering by
        // item id after primary key keeps pages stable when keys tie.
        return new Query(ctx, "select " + columns + " from tctg_itm_item itm where itm.itm_container_id = ? and itm.itm_version_id <= ?"
            + " and itm.itm_next_version_id >= ?" + (rule.length() == 0 ? "" : " and (" + rule + ")") + " order by itm.itm_primary_key, itm.itm_id",
            new Object[] {c.getId(), c.getVersionId(), c.getVersionId()});
    }

    public ItemIdSource getItemIdSource() {
        return new ItemIdSource();
    }

    public int size() throws Exception {
        return getItemIdSource().getIds().length;
    }

    /** The ids of the items first to first+count-1 (from 0). */
    public int[] getIds(int first, int count) throws Exception {
        int[] all = getItemIdSource().getIds();
        // Clamped to what is left: with 10 ids, first 8 and count 5 give a page of 2; first 10 or
        // beyond gives 0.
        int n = Math.max(0, Math.min(count, all.length - first));
        int[] page = new int[n];
        System.arraycopy(all, Math.max(0, first), page, 0, n);
        return page;
    }
}
