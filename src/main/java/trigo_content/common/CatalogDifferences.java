package trigo_content.common;

import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.DiffTypeEnum;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import trigo_content.interfaces.ICatalogDifferences;

/**
 * How the items of a catalog differ from a version (from) to another (to): added are in to only,
 * deleted in from only; an item in both is modified when its row is not the same in both (a save
 * of a changed item writes its row anew), else unchanged.
 */
public class CatalogDifferences implements ICatalogDifferences {

    private final Map<DiffTypeEnum, Map<Integer, String>> items = new HashMap<DiffTypeEnum, Map<Integer, String>>();

    CatalogDifferences(AustinContext ctx, int catalogId, int from, int to) throws Exception {
        // All four kinds get a map, so getItems and getItemsCount find one for each.
        for (int i = 0; i < 4; i++) items.put(DiffTypeEnum.getEnumFromIntValue(i), new LinkedHashMap<Integer, String>());
        Map<Integer, String[]> before = rows(ctx, catalogId, from);
        Map<Integer, String[]> after = rows(ctx, catalogId, to);
        for (Map.Entry<Integer, String[]> e : after.entrySet()) {
            String[] old = before.get(e.getKey());
            // Column 0 is the item id, column 1 identifies the row (compared here) and column 2 is
            // the value kept for display.
            DiffTypeEnum kind = old == null ? DiffTypeEnum.ADDED_ENUM
                : old[1].equals(e.getValue()[1]) ? DiffTypeEnum.UNCHANGED_ENUM : DiffTypeEnum.MODIFIED_ENUM;
            // Items appear in the order of the to version's rows.
            items.get(kind).put(e.getKey(), e.getValue()[2]);
        }
        for (Map.Entry<Integer, String[]> e : before.entrySet()) {
            // Items present only in the from version were deleted.
            if (!after.containsKey(e.getKey())) items.get(DiffTypeEnum.DELETED_ENUM).put(e.getKey(), e.getValue()[2]);
        }
    }

    private static Map<Integer, String[]> rows(AustinContext ctx, int catalogId, int version) throws Exception {
        Map<Integer, String[]> rows = new LinkedHashMap<Integer, String[]>();
        // If an item id comes twice, its last row wins.
        for (String[] r : QueryExec.getItemRowsAtVersion(ctx, catalogId, version)) rows.put(Integer.valueOf(r[0]), r);
        return rows;
    }

    public Map getItems(AustinContext ctx, DiffTypeEnum type) {
        // Returns the map itself, not a copy.
        return items.get(type);
    }

    public int getItemsCount(AustinContext ctx, DiffTypeEnum type) {
        return items.get(type).size();
    }
}
