package austin.gendb;

import austin.context.AustinContext;
import austin.db.Query;

/** The feeds (imports) of the catalogs, tctg_fee_feed: the member the catalog pages call; the import area owns the table. */
public class GenCtgFeeFeedTable {

    /** Deletes the feeds of a catalog that load into one of its hierarchies. */
    public static int delByCtgIdCatTreeId(AustinContext ctx, int companyId, int catalogId, int categoryTreeId) throws Exception {
        return new Query(ctx, "delete from tctg_fee_feed where fee_company_id = ? and fee_catalog_id = ? and fee_category_tree_id = ?",
            new Object[] {companyId, catalogId, categoryTreeId}).executeUpdate();
    }
}
