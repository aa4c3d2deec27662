package austin.gendb;

import austin.context.AustinContext;

/** The links between catalogs, in versions of the source catalog: rows of tctg_cgm_catalog_catalog_map. */
public class GenCtgCgmCatalogCatalogMapTable extends GenTable {

    private static final GenCtgCgmCatalogCatalogMapTable INSTANCE = new GenCtgCgmCatalogCatalogMapTable();

    private GenCtgCgmCatalogCatalogMapTable() {
        super("tctg_cgm_catalog_catalog_map", GenCtgCgmCatalogCatalogMap.class);
    }

    /** The links of a catalog written at or before versionId and still valid at nextVersionId. */
    public static GenCtgCgmCatalogCatalogMap[] getBySrcCtgId(AustinContext ctx, int companyId, int srcCtgId, int versionId,
            int nextVersionId) throws Exception {
        // Both bounds are inclusive, so pass the same version twice to get the links valid at it.
        // For example, (4, 4) keeps a link from 2 to 7 and drops one that ends at 3.
        return (GenCtgCgmCatalogCatalogMap[]) INSTANCE.select(ctx, "cgm_company_id = ? and cgm_src_ctg_id = ? and cgm_version_id <= ?"
            + " and cgm_next_version_id >= ? order by cgm_src_node_id", companyId, srcCtgId, versionId, nextVersionId);
    }

    public static int insert(AustinContext ctx, GenCtgCgmCatalogCatalogMap row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }
}
