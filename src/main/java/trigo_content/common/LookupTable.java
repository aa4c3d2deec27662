/*
 * Loads a lookup-table catalog at one version, with all its rows, into memory. load gets the
 * catalog from the catalog manager and refuses any catalog that is not a lookup table. It then
 * runs one query over the items valid at that version, each left-joined to its first-occurrence
 * attribute values valid at the same version. Every result line puts one value into its item's
 * row, keyed by node id. Readers list the row ids in query order and read values by column node.
 * The LAST_MODIFIED value is read once, at construction, so LookupTableCache can tell whether the
 * copy is stale.
 */
package trigo_content.common;

import austin.context.AustinContext;
import austin.db.Query;
import austin.db.String2DProcessor;
import austin.enum_.gen.CatalogAttributeEnum;
import austin.error.AustinException;
import austin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import trigo_content.interfaces.ICatalog;
import trigo_content.interfaces.ILookupTable;
import trigo_element.interfaces.INode;

/** A lookup table read with all its rows (the first value of each attribute of each item) at a version of its catalog. */
public class LookupTable implements ILookupTable {

    private final ICatalog catalog;
    private final String lastModified;
    /**
     * Keyed by item id in insertion order, which is the query's order (primary key, then item id);
     * each row maps an attribute node id to its value.
     */
    private final LinkedHashMap<Integer, Map<Integer, String>> rows = new LinkedHashMap<Integer, Map<Integer, String>>();

    private LookupTable(ICatalog catalog) {
        this.catalog = catalog;
        // Read once, when the table is built, so a cached copy keeps the stamp it was loaded under
        // even after the catalog changes.
        lastModified = StringUtils.checkString(catalog.getAttributeValue(CatalogAttributeEnum.LAST_MODIFIED_ENUM.db));
    }

    /** The lookup table at a version (999999999: as it is); an AustinException if the catalog is none or not a lookup table. */
    public static LookupTable load(AustinContext ctx, int catalogId, int version) throws Exception {
        ICatalog c = ctx.getCatalogMgr().getCatalogByIdVersion(catalogId, version);
        if (!c.isLkp()) throw new AustinException("The catalog " + c.getName() + " is not a lookup table.");
        LookupTable t = new LookupTable(c);
        // Bound for both the item and the attribute rows: a row counts when its version_id <= v <=
        // next_version_id.
        int v = c.getVersionId();
        String[][] values = (String[][]) new Query(ctx, "select itm.itm_id, ita.ita_node_id, ita.ita_value from tctg_itm_item itm"
            + " left join tctg_ita_item_attributes ita on ita.ita_catalog_id = itm.itm_container_id and ita.ita_item_id = itm.itm_id"
            + " and ita.ita_occurrence = 0 and ita.ita_version_id <= ? and ita.ita_next_version_id >= ?"
            + " where itm.itm_container_id = ? and itm.itm_version_id <= ? and itm.itm_next_version_id >= ?"
            + " order by itm.itm_primary_key, itm.itm_id", new Object[] {v, v, catalogId, v, v}).execute(String2DProcessor.inst());
        for (String[] r : values) {
            Integer id = Integer.valueOf(r[0]);
            Map<Integer, String> row = t.rows.get(id);
            // The row is made on the item's first result line, so an item with no values at all is
            // still listed, with an empty row.
            if (row == null) t.rows.put(id, row = new HashMap<Integer, String>());
            // The left join gives a null node id when no attribute value matched; such a line adds
            // only the empty row.
            if (r[1] != null) row.put(Integer.valueOf(r[1]), r[2]);
        }
        return t;
    }

    public int getId() { return catalog.getId(); }
    public String getName() { return catalog.getName(); }
    public int getVersionId() { return catalog.getVersionId(); }
    public ICatalog getCatalog() { return catalog; }
    public String getLastModified() { return lastModified; }

    /** The kind of the table (CatalogAttributeEnum db value). */
    public String getType() {
        return catalog.getAttributeValue(CatalogAttributeEnum.LOOKUP_TABLE_TYPE_ENUM.db);
    }

    public INode getKeyNode() {
        return catalog.getSpec().getINode(catalog.getSpec().getPrimaryKeyAttribute());
    }

    public List getColumns() {
        List<INode> columns = new ArrayList<INode>();
        for (Object o : catalog.getSpec().getNodes()) {
            INode n = (INode) o;
            // Only leaf nodes below the root are columns: the root has no parent, and group nodes
            // have children.
            if (n.getParent() != null && n.getChildren().isEmpty()) columns.add(n);
        }
        return columns;
    }

    public int[] getRowIds() {
        int[] ids = new int[rows.size()];
        int i = 0;
        // Ids come out in the rows map's insertion order, so the primary-key order of the query is
        // kept.
        for (Integer id : rows.keySet()) ids[i++] = id;
        return ids;
    }

    public String getValue(int rowId, INode column) {
        Map<Integer, String> row = rows.get(rowId);
        // An unknown row id gives "", and so does a row holding no value for that column.
        return row == null ? "" : StringUtils.checkString(row.get(column.getId()));
    }
}
