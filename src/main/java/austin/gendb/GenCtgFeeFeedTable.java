package austin.gendb;

import austin.context.AustinContext;

/** The feeds (imports) of the companies, tctg_fee_feed. */
public class GenCtgFeeFeedTable extends GenTable {

    private static final GenCtgFeeFeedTable INSTANCE = new GenCtgFeeFeedTable();

    private GenCtgFeeFeedTable() {
        super("tctg_fee_feed", GenCtgFeeFeed.class);
    }

    public static GenCtgFeeFeedTable inst() {
        return INSTANCE;
    }

    /** A new id for a feed. */
    public static int getSequence(AustinContext ctx) throws Exception {
        // The id comes from nextId of GenTable, not from the insert itself.
        return nextId(ctx);
    }

    public static GenCtgFeeFeed getById(AustinContext ctx, int feedId) throws Exception {
        return (GenCtgFeeFeed) INSTANCE.selectOne(ctx, "fee_feed_id = ?", feedId);
    }

    public static GenCtgFeeFeed getByName(AustinContext ctx, int companyId, String name) throws Exception {
        return (GenCtgFeeFeed) INSTANCE.selectOne(ctx, "fee_company_id = ? and fee_name = ?", companyId, name);
    }

    /** The feeds of a company, by name. */
    public static GenCtgFeeFeed[] getByCompany(AustinContext ctx, int companyId) throws Exception {
        // upper() orders the names without regard to case: "beta" comes before "Gamma".
        return (GenCtgFeeFeed[]) INSTANCE.select(ctx, "fee_company_id = ? order by upper(fee_name)", companyId);
    }

    /** The feeds of a company reading a data source. */
    public static GenCtgFeeFeed[] getByDataSrcId(AustinContext ctx, int companyId, int dataSrcId) throws Exception {
        return (GenCtgFeeFeed[]) INSTANCE.select(ctx, "fee_company_id = ? and fee_data_src_id = ?", companyId, dataSrcId);
    }

    /** The feed whose loads wait on a request for approval, or null. */
    public static GenCtgFeeFeed getByRequestId(AustinContext ctx, int requestId) throws Exception {
        return (GenCtgFeeFeed) INSTANCE.selectOne(ctx, "fee_request_id = ?", requestId);
    }

    public static int insert(AustinContext ctx, GenCtgFeeFeed row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }

    public static int delete(AustinContext ctx, int feedId) throws Exception {
        // Deletes by the feed id alone, with no check of the company.
        return INSTANCE.delete(ctx, "fee_feed_id = ?", feedId);
    }

    /** Deletes the feeds of a catalog that load into one of its hierarchies. */
    public static int delByCtgIdCatTreeId(AustinContext ctx, int companyId, int catalogId, int categoryTreeId) throws Exception {
        // All three ids must match: feeds of the same catalog into another hierarchy stay.
        return INSTANCE.delete(ctx, "fee_company_id = ? and fee_catalog_id = ? and fee_category_tree_id = ?", companyId, catalogId,
            categoryTreeId);
    }
}
