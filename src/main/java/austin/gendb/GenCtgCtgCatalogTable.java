/*
 * Gives static access, through one shared instance, to the catalogs in tctg_ctg_catalog: lookups
 * by company, id or name, plus insert, update and delete by id.
 */
package austin.gendb;

import austin.context.AustinContext;

import trigo_element.common.DbContainer;

/** The catalogs: rows of tctg_ctg_catalog (GenCtgCtgCatalog, a DbContainer). */
public class GenCtgCtgCatalogTable extends GenTable {

    private static final GenCtgCtgCatalogTable INSTANCE = new GenCtgCtgCatalogTable();

    private GenCtgCtgCatalogTable() {
        super("tctg_ctg_catalog", GenCtgCtgCatalog.class);
    }

    public static GenCtgCtgCatalogTable inst() {
        return INSTANCE;
    }

    /** The catalogs of a company, by name. */
    public static DbContainer[] getByCompany(AustinContext ctx, int companyId) throws Exception {
        // The select yields a GenCtgCtgCatalog array, which is returned as DbContainer[] through
        // array covariance, so storing any other DbContainer subtype into it throws
        // ArrayStoreException. Names are sorted case-insensitively through upper().
        return (GenCtgCtgCatalog[]) INSTANCE.select(ctx, "ctg_company_id = ? order by upper(ctg_name)", companyId);
    }

    /**
     * Finds a catalog by id alone, with no company check; the overload below also requires the
     * company to match.
     */
    public static GenCtgCtgCatalog getById(AustinContext ctx, int id) throws Exception {
        return (GenCtgCtgCatalog) INSTANCE.selectOne(ctx, "ctg_id = ?", id);
    }

    /** The catalog of a company, or null. */
    public static GenCtgCtgCatalog getById(AustinContext ctx, int companyId, int id) throws Exception {
        return (GenCtgCtgCatalog) INSTANCE.selectOne(ctx, "ctg_company_id = ? and ctg_id = ?", companyId, id);
    }

    public static GenCtgCtgCatalog getByName(AustinContext ctx, int companyId, String name) throws Exception {
        return (GenCtgCtgCatalog) INSTANCE.selectOne(ctx, "ctg_company_id = ? and ctg_name = ?", companyId, name);
    }

    public static int insert(AustinContext ctx, GenCtgCtgCatalog row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }

    public static int update(AustinContext ctx, GenCtgCtgCatalog row) throws Exception {
        // Writes the whole bean where ctg_id equals its id, so the id must be set.
        return INSTANCE.updateBean(ctx, row, "ctg_id = ?", row.getId());
    }

    public static int delete(AustinContext ctx, int id) throws Exception {
        // Only the catalog row is removed; rows in other tables that refer to it are not touched
        // here.
        return INSTANCE.delete(ctx, "ctg_id = ?", id);
    }
}
