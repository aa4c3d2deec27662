/*
 * Caches every mapping row between a source and a destination hierarchy as source category id to
 * destination category ids. setMappings replaces one source category's mappings: it ends the old
 * rows under a fresh version id, inserts one row for each distinct destination, and copies that
 * category's items at once. updateItems repeats the item copy for every cached pair and totals the
 * counts, and delete removes every row between the two trees.
 */
package trigo_content.common;

import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.gendb.GenCtgCcmCategoryCategoryMap;
import austin.gendb.GenCtgCcmCategoryCategoryMapTable;
import austin.gendb.GenCtgCtrPartTable;
import austin.gendb.GenTable;
import austin.util.MultiTypeList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;
import trigo_content.interfaces.ICategoryTreeMap;

/** The map from the categories of one hierarchy to those of another (tctg_ccm_category_category_map). */
public class CategoryTreeMap implements ICategoryTreeMap {

    private final AustinContext ctx;
    private final ICategoryTree src;
    private final ICategoryTree dst;
    /**
     * Holds only source categories that have at least one destination; the order follows the rows
     * read, then later puts.
     */
    private final Map<Integer, MultiTypeList> links = new LinkedHashMap<Integer, MultiTypeList>();

    CategoryTreeMap(AustinContext ctx, ICategoryTree src, ICategoryTree dst) throws Exception {
        this.ctx = ctx;
        this.src = src;
        this.dst = dst;
        for (GenCtgCcmCategoryCategoryMap row : GenCtgCcmCategoryCategoryMapTable.getByTrees(ctx, src.getId(), dst.getId())) {
            links.computeIfAbsent(row.getSrcCatId(), k -> new MultiTypeList()).addInt(row.getDstCatId());
        }
    }

    public int getSrcId() { return src.getId(); }
    public int getDstId() { return dst.getId(); }

    public Set getSrcCategoryIdSet() {
        // The live key set of the cache, not a copy.
        return links.keySet();
    }

    public MultiTypeList getDstCategoryIdList(int srcCategoryId) {
        // Null for a source category with no mappings.
        return links.get(srcCategoryId);
    }

    public void setMappings(ICategory srcCategory, List dstCategories) throws Exception {
        // A fresh id serves as the version. Old rows of this source into the destination tree are
        // ended at it before the new ones go in.
        int v = GenTable.nextId(ctx);
        GenCtgCcmCategoryCategoryMapTable.endBySrcCategory(ctx, srcCategory.getId(), dst.getId(), v);
        MultiTypeList ids = new MultiTypeList();
        for (Object o : dstCategories) {
            ICategory d = (ICategory) o;
            // A destination listed twice gets only one row and one item copy.
            if (ids.contains(d.getId())) continue;
            GenCtgCcmCategoryCategoryMap row = new GenCtgCcmCategoryCategoryMap();
            row.setCompanyId(ctx.getCompanyId());
            row.setSrcCtrId(src.getId());
            row.setSrcCatId(srcCategory.getId());
            row.setDstCtrId(dst.getId());
            row.setDstCatId(d.getId());
            row.setVersionId(v);
            row.setNextVersionId(GenCtgCtrPartTable.CURRENT);
            GenCtgCcmCategoryCategoryMapTable.insert(ctx, row);
            ids.addInt(d.getId());
            QueryExec.addItemsOfCategoryToCategory(ctx, srcCategory.getId(), d.getId());
        }
        // An empty destination list removes the source category from the cache.
        if (ids.isEmpty()) links.remove(srcCategory.getId());
        else links.put(srcCategory.getId(), ids);
    }

    /** Puts the items of every mapped source category into its destination categories; returns how many went in. */
    public int updateItems() throws Exception {
        int added = 0;
        for (Map.Entry<Integer, MultiTypeList> e : links.entrySet()) {
            for (int i = 0; i < e.getValue().size(); i++) {
                // Adds up the counts the query returns for each source and destination pair.
                added += QueryExec.addItemsOfCategoryToCategory(ctx, e.getKey(), e.getValue().getInt(i));
            }
        }
        return added;
    }

    public void delete() throws Exception {
        GenCtgCcmCategoryCategoryMapTable.deleteByTrees(ctx, src.getId(), dst.getId());
        links.clear();
    }
}
