package trigo_content.common;

import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.ContainerTypeEnum;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ICategory;
import trigo_element.interfaces.IEntry;
import trigo_element.interfaces.IUnique;

/**
 * An item that may inherit the values of a node from an entry by the inheritance rules (see
 * InheritanceRulesMgr) whose collection holds the node and one of whose paths goes through the
 * entry's container; and the searches for them. From a category inherit the items of the rules'
 * catalogs in it or in a category below it, and, by a rule of its own hierarchy, the categories
 * below it; from an item, the items of the rules' catalogs whose inheritance key holds its primary key.
 */
public class InheritingEntries {

    private final int catalogId;
    private final int itemId;
    private final String primaryKey;

    private InheritingEntries(int catalogId, int itemId, String primaryKey) {
        this.catalogId = catalogId;
        this.itemId = itemId;
        this.primaryKey = primaryKey;
    }

    public int getCatalogId() { return catalogId; }
    public int getItemId() { return itemId; }
    public String getPrimaryKey() { return primaryKey; }

    /** The items (InheritingEntries) that may inherit the node's values from the entry (an item or a category), each once. */
    public static ArrayList getItemsInheritingDataForNode(AustinContext ctx, IEntry entry, int nodeId) throws Exception {
        ArrayList<InheritingEntries> items = new ArrayList<InheritingEntries>();
        Set<String> seen = new LinkedHashSet<String>();
        // rule[1] is the rule's container id and rule[2] its container type.
        for (String[] rule : QueryExec.getInhRulesByPathNode(ctx, ((IUnique) entry.getContainer()).getId(), nodeId)) {
            // Only catalog rules give items; rules of a hierarchy are for
            // getCategoriesInheritingDataForNode.
            if (!ContainerTypeEnum.CATALOG_ENUM.db.equals(rule[2])) continue;
            int catalogId = Integer.parseInt(rule[1]);
            ArrayList<String[]> found = new ArrayList<String[]>();
            if (entry instanceof ICategory) {
                // The items of the category and of every category below it, at the current
                // version, with no selection rule ("").
                for (int c : below((ICategory) entry)) {
                    found.addAll(java.util.Arrays.asList(QueryExec.getItemsOfCategory(ctx, catalogId, Catalog.CURRENT, c, "")));
                }
            } else {
                ICatalog catalog = ctx.getCatalogMgr().getCatalogById(catalogId);
                // Without an inheritance key node, nothing of the catalog can point at the item.
                if (!catalog.hasInheritanceDefined()) continue;
                found.addAll(java.util.Arrays.asList(QueryExec.getItemsByNodeValue(ctx, catalogId, catalog.getInheritanceKeyNodeId(),
                    entry.getPrimaryKey(), ((IUnique) entry).getId())));
            }
            for (String[] r : found) {
                // The key is catalog/item, so an item found by two rules or two categories is
                // listed once. r[0] is the item's id, r[1] its primary key.
                if (seen.add(catalogId + "/" + r[0])) items.add(new InheritingEntries(catalogId, Integer.parseInt(r[0]), r[1]));
            }
        }
        return items;
    }

    /** The categories below a category ({id} each) that may inherit the node's values from it by a rule of its hierarchy. */
    public static int[][] getCategoriesInheritingDataForNode(AustinContext ctx, ICategory category, int nodeId) throws Exception {
        for (String[] rule : QueryExec.getInhRulesByPathNode(ctx, category.getCategoryTreeId(), nodeId)) {
            // Only a rule of the category's own hierarchy counts; the first one found decides.
            if (Integer.parseInt(rule[1]) != category.getCategoryTreeId()) continue;
            Set<Integer> ids = below(category);
            // The category itself does not inherit from itself.
            ids.remove(category.getId());
            int[][] rows = new int[ids.size()][];
            int i = 0;
            for (int id : ids) rows[i++] = new int[] {id};
            return rows;
        }
        return new int[0][];
    }

    /** The ids of a category and of the categories below it, each once. */
    private static Set<Integer> below(ICategory category) {
        Set<Integer> ids = new LinkedHashSet<Integer>();
        ids.add(category.getId());
        // Depth-first, parents before their children, each id once.
        for (Object c : category.getChildren()) ids.addAll(below((ICategory) c));
        return ids;
    }
}
