package austin.gendb;

import austin.context.AustinContext;

/** The attribute values of the items, in versions: rows of tctg_ita_item_attributes. */
public class GenCtgItaItemAttributesTable extends GenTable {

    private static final GenCtgItaItemAttributesTable INSTANCE = new GenCtgItaItemAttributesTable();

    private GenCtgItaItemAttributesTable() {
        super("tctg_ita_item_attributes", GenCtgItaItemAttributes.class);
    }

    /** The values of an item valid at a version, by node and occurrence. */
    public static GenCtgItaItemAttributes[] getByItem(AustinContext ctx, int catalogId, int itemId, int versionId) throws Exception {
        // versionId is bound once for each end of the range, so a row from 4 to 9 is read for
        // versions 4 through 9. Node, then occurrence, keeps the values of a node together and in
        // their order.
        return (GenCtgItaItemAttributes[]) INSTANCE.select(ctx, "ita_catalog_id = ? and ita_item_id = ? and ita_version_id <= ?"
            + " and ita_next_version_id >= ? order by ita_node_id, ita_occurrence", catalogId, itemId, versionId, versionId);
    }

    public static int insert(AustinContext ctx, GenCtgItaItemAttributes row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }
}
