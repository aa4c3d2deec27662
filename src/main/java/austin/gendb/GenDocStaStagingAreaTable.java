/*
 * Static access to tdoc_sta_staging_area through the shared INSTANCE. It lists a company's staging
 * areas, finds one by name, and adds new ones.
 */
package austin.gendb;

import austin.context.AustinContext;

public class GenDocStaStagingAreaTable extends GenTable {

    private static final GenDocStaStagingAreaTable INSTANCE = new GenDocStaStagingAreaTable();

    private GenDocStaStagingAreaTable() {
        super("tdoc_sta_staging_area", GenDocStaStagingArea.class);
    }

    public static GenDocStaStagingAreaTable inst() {
        return INSTANCE;
    }

    /** The staging areas of a company, by name. */
    public static GenDocStaStagingArea[] getByCmpId(AustinContext ctx, int companyId) throws Exception {
        // Sorting on upper(sta_name) ignores case, so "beta" lands between "Alpha" and "Gamma"
        // instead of after both.
        return (GenDocStaStagingArea[]) INSTANCE.select(ctx, "sta_company_id = ? order by upper(sta_name)", companyId);
    }

    public static GenDocStaStagingArea getByName(AustinContext ctx, int companyId, String name) throws Exception {
        // Unlike the case-blind sort of getByCmpId, the name is matched exactly as given, case
        // included.
        return (GenDocStaStagingArea) INSTANCE.selectOne(ctx, "sta_company_id = ? and sta_name = ?", companyId, name);
    }

    public static int insert(AustinContext ctx, GenDocStaStagingArea row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }
}
