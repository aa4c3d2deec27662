package trigo_content.common;

import austin.context.AustinContext;
import austin.db.QueryExec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import trigo_content.interfaces.ICategory;
import trigo_content.interfaces.ICategoryTree;

/** Gathers the data of entries to browse: the categories below a category, page by page. */
public class EntryDataGatherer {

    /** A page of results: rows of id, name, display name, path, and "true" when the category has children (else null). */
    public static class OutputData {
        public String[][] queryResults;
        /** The number of results of all pages. */
        public int resultCount;
    }

    /**
     * The children of a category (-1: the root), sorted by display name when asked. fruitful keeps
     * those holding (below them too) items of the catalog at its version, of the selection's rule
     * ("" for all) when one is given; leavesOnly keeps those without children.
     */
    public static OutputData getChildCategories(AustinContext ctx, ICategoryTree tree, int parentId, int catalogId, int catalogVersion,
            boolean fruitful, String selectionRule, boolean leavesOnly, boolean sorted, int start, int count) throws Exception {
        List<ICategory> children = new ArrayList<ICategory>();
        // A negative parentId means the root.
        ICategory parent = parentId < 0 ? tree.getRootCategory() : tree.getCategory(parentId);
        for (Object o : parent.getChildren()) children.add((ICategory) o);
        // Filtering by items needs a catalog; with catalogId < 0, fruitful is ignored.
        if (fruitful && catalogId >= 0) {
            Set<String> withItems = new HashSet<String>();
            for (String[] r : QueryExec.getCategoryIdsWithItems(ctx, catalogId, catalogVersion, selectionRule)) withItems.add(r[0]);
            // A child stays when it or any category below it holds an item. Ids are compared as
            // strings.
            children.removeIf(c -> !holds(c, withItems));
        }
        if (leavesOnly) children.removeIf(c -> !c.getChildren().isEmpty());
        // Case-insensitive order by display name.
        if (sorted) children.sort(Comparator.comparing(c -> c.getPrettyName().toUpperCase()));
        OutputData data = new OutputData();
        // Counts all children left after filtering, before paging.
        data.resultCount = children.size();
        List<String[]> rows = new ArrayList<String[]>();
        // count <= 0 means all from start on. With 25 children, start 20 and count 10 give rows 20
        // to 24 and resultCount 25.
        for (int i = Math.max(0, start); i < children.size() && (count <= 0 || i < start + count); i++) {
            ICategory c = children.get(i);
            // A category with several paths gets the raw path of the first display path in sorted
            // order.
            String path = ((String[]) c.getFullDisplayPathsAndRawPathsSorted("/", "/").get(0))[1];
            // A leaf gets null, not "false".
            rows.add(new String[] {"" + c.getId(), c.getName(), c.getPrettyName(), path, c.getChildren().isEmpty() ? null : "true"});
        }
        data.queryResults = rows.toArray(new String[0][]);
        return data;
    }

    private static boolean holds(ICategory c, Set<String> withItems) {
        if (withItems.contains("" + c.getId())) return true;
        for (Object o : c.getChildren()) {
            if (holds((ICategory) o, withItems)) return true;
        }
        return false;
    }
}
