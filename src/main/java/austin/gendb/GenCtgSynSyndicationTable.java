package austin.gendb;

import austin.context.AustinContext;
import austin.db.Query;

/** The syndications (exports) of the catalogs, tctg_syn_syndication: the member the catalog pages call; the export area owns the table. */
public class GenCtgSynSyndicationTable {

    /** Deletes the syndications of a catalog that export one of its hierarchies. */
    public static int delByCtgIdCatTreeId(AustinContext ctx, int companyId, int catalogId, int categoryTreeId) throws Exception {
        return new Query(ctx, "delete from tctg_syn_syndication where syn_company_id = ? and syn_catalog_id = ? and syn_category_tree_id = ?",
            new Object[] {companyId, catalogId, categoryTreeId}).executeUpdate();
    }
}
