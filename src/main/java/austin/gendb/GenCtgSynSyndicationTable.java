/*
 * Stores and finds syndications in tctg_syn_syndication through one shared instance. Most reads
 * and deletes are scoped to a company, while update matches on syn_id only. Removal comes in two
 * forms: one export by company and id, or every export of one hierarchy of a catalog through a
 * delete statement built here.
 */
package austin.gendb;

import austin.context.AustinContext;
import austin.db.Query;

/** The exports of catalogs to files (syndications), tctg_syn_syndication. */
public class GenCtgSynSyndicationTable extends GenTable {

    private static final GenCtgSynSyndicationTable INSTANCE = new GenCtgSynSyndicationTable();

    private GenCtgSynSyndicationTable() {
        super("tctg_syn_syndication", GenCtgSynSyndication.class);
    }

    public static GenCtgSynSyndicationTable inst() {
        return INSTANCE;
    }

    public static int insert(AustinContext ctx, GenCtgSynSyndication syn) throws Exception {
        return INSTANCE.insertBean(ctx, syn);
    }

    public static int update(AustinContext ctx, GenCtgSynSyndication syn) throws Exception {
        // Unlike getById and delete, this matches syn_id without syn_company_id, so the bean's id
        // must be set and identifies the row on its own.
        return INSTANCE.updateBean(ctx, syn, "syn_id = ?", syn.getId());
    }

    public static int delete(AustinContext ctx, int companyId, int id) throws Exception {
        return INSTANCE.delete(ctx, "syn_company_id = ? and syn_id = ?", companyId, id);
    }

    public static GenCtgSynSyndication getById(AustinContext ctx, int companyId, int id) throws Exception {
        return (GenCtgSynSyndication) INSTANCE.selectOne(ctx, "syn_company_id = ? and syn_id = ?", companyId, id);
    }

    public static GenCtgSynSyndication getByName(AustinContext ctx, int companyId, String name) throws Exception {
        return (GenCtgSynSyndication) INSTANCE.selectOne(ctx, "syn_company_id = ? and syn_name = ?", companyId, name);
    }

    /** The exports of a company, by name; of one catalog only if catalogId is valid (else -1). */
    public static GenCtgSynSyndication[] getByCompany(AustinContext ctx, int companyId, int catalogId) throws Exception {
        // Binds catalogId twice, once to each ?. With -1 or 0 the test ? < 1 holds, so every
        // catalog of the company passes. With 5 the test fails, and only rows whose syn_catalog_id
        // is 5 remain.
        return (GenCtgSynSyndication[]) INSTANCE.select(ctx, "syn_company_id = ? and (? < 1 or syn_catalog_id = ?) order by syn_name",
            companyId, catalogId, catalogId);
    }

    /** The exports waiting for (or done with) an approval request. */
    public static GenCtgSynSyndication[] getByRequestId(AustinContext ctx, int companyId, int requestId) throws Exception {
        return (GenCtgSynSyndication[]) INSTANCE.select(ctx, "syn_company_id = ? and syn_request_id = ?", companyId, requestId);
    }

    /** Deletes the syndications of a catalog that export one of its hierarchies. */
    public static int delByCtgIdCatTreeId(AustinContext ctx, int companyId, int catalogId, int categoryTreeId) throws Exception {
        // Spells out the whole delete and runs it through Query.executeUpdate, returning its
        // result, instead of passing a where clause to the inherited delete.
        return new Query(ctx, "delete from tctg_syn_syndication where syn_company_id = ? and syn_catalog_id = ? and syn_category_tree_id = ?",
            new Object[] {companyId, catalogId, categoryTreeId}).executeUpdate();
    }
}
