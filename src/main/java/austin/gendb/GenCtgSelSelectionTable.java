package austin.gendb;

import austin.context.AustinContext;

/** The saved selections of items: rows of tctg_sel_selection. */
public class GenCtgSelSelectionTable extends GenTable {

    /** The id standing for no saved selection: all the items of the catalog. */
    public static final int SELECTION_ID_DEFAULT_VALUE = -1;

    /**
     * One shared instance; every static method below goes through it.
     */
    private static final GenCtgSelSelectionTable INSTANCE = new GenCtgSelSelectionTable();

    private GenCtgSelSelectionTable() {
        super("tctg_sel_selection", GenCtgSelSelection.class);
    }

    /**
     * This looks up the id in every company; the overload below limits it to one company.
     */
    public static GenCtgSelSelection getById(AustinContext ctx, int selectionId) throws Exception {
        return (GenCtgSelSelection) INSTANCE.selectOne(ctx, "sel_selection_id = ?", selectionId);
    }

    /** The selection of a company with the id, or null. */
    public static GenCtgSelSelection getById(AustinContext ctx, int companyId, int selectionId) throws Exception {
        return (GenCtgSelSelection) INSTANCE.selectOne(ctx, "sel_company_id = ? and sel_selection_id = ?", companyId, selectionId);
    }

    /** The selections of a catalog, by name. */
    public static GenCtgSelSelection[] getByCatalog(AustinContext ctx, int companyId, int catalogId) throws Exception {
        return (GenCtgSelSelection[]) INSTANCE.select(ctx, "sel_company_id = ? and sel_catalog_id = ? order by sel_name", companyId, catalogId);
    }

    /** The selections of a catalog made in one of its hierarchies. */
    public static GenCtgSelSelection[] getByCtgCtrId(AustinContext ctx, int companyId, int catalogId, int categoryTreeId)
            throws Exception {
        // There is no order by clause, so the rows come in whatever order the database returns
        // them.
        return (GenCtgSelSelection[]) INSTANCE.select(ctx, "sel_company_id = ? and sel_catalog_id = ? and sel_category_tree_id = ?",
            companyId, catalogId, categoryTreeId);
    }

    /**
     * This deletes by id alone, without checking the company.
     */
    public static int delete(AustinContext ctx, int selectionId) throws Exception {
        return INSTANCE.delete(ctx, "sel_selection_id = ?", selectionId);
    }

    public static int insert(AustinContext ctx, GenCtgSelSelection row) throws Exception {
        return INSTANCE.insertBean(ctx, row);
    }

    public static int update(AustinContext ctx, GenCtgSelSelection row) throws Exception {
        // The bean's own selection id picks the row to rewrite, so it must be set before the call.
        return INSTANCE.updateBean(ctx, row, "sel_selection_id = ?", row.getSelectionId());
    }
}
