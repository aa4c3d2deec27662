package austin.austinBeans;

import austin.context.AustinContext;
import austin.db.Query;
import austin.db.String2DProcessor;

import java.util.ArrayList;
import java.util.List;

import trigo_content.interfaces.ICatalog;

/**
 * A set of search parameters of a catalog, kept under a name (tctg_ssp_search_parameters): for each
 * attribute searched on (its flat CategorySpecAttrib), whether the condition is negated, the
 * predicate (SearchPredicateEnum db value) and the value.
 */
public class SearchParametersBean extends DocBean {

    private CatalogBean catalogBean;
    private final List<String[]> parameters = new ArrayList<String[]>();

    public void setCatalogBean(CatalogBean catalogBean) {
        this.catalogBean = catalogBean;
    }

    public boolean isSet() {
        // Always counts as set, whatever its name or parameters.
        return true;
    }

    public List getParameters() {
        return parameters;
    }

    public void clearParameters() {
        parameters.clear();
    }

    /** Adds the condition on an attribute: [flat attribute, "true" when negated, predicate, value]. */
    public void addParameter(String attribute, boolean negate, String predicate, String value) {
        // Negation is kept as the text "true" or "false"; a null value becomes "".
        parameters.add(new String[] {attribute, "" + negate, predicate, value == null ? "" : value});
    }

    public int getNumberOfSearchParameters() {
        return parameters.size();
    }

    private int catalogId() {
        ICatalog c = catalogBean == null ? null : catalogBean.getBean();
        // Gives -1 when no catalog is chosen, and the queries then use catalog id -1.
        return c == null ? -1 : c.getId();
    }

    /** Reads the parameters saved under the name for the catalog (none when there are none). */
    public void fromDb(AustinContext ctx) throws Exception {
        // Cleared first, so a name with no saved rows leaves no parameters.
        parameters.clear();
        String[][] rows = (String[][]) new Query(ctx, "select ssp_attribute, ssp_negate, ssp_predicate, ssp_value from tctg_ssp_search_parameters"
            + " where ssp_company_id = ? and ssp_catalog_id = ? and ssp_name = ? order by ssp_seq",
            new Object[] {ctx.getCompanyId(), catalogId(), getName()}).execute(String2DProcessor.inst());
        // Columns come in addParameter's order: attribute, negate, predicate, value.
        for (String[] r : rows) parameters.add(r);
    }

    /** Saves the parameters under the name for the catalog, in place of those saved before. */
    public void toDB(AustinContext ctx) throws Exception {
        // Delete then insert replaces the whole set; without the delete, rows past the new count
        // would remain.
        new Query(ctx, "delete from tctg_ssp_search_parameters where ssp_company_id = ? and ssp_catalog_id = ? and ssp_name = ?",
            new Object[] {ctx.getCompanyId(), catalogId(), getName()}).executeUpdate();
        // seq is the list position, so fromDb's order by ssp_seq gives the list back in the same
        // order.
        for (int i = 0; i < parameters.size(); i++) {
            String[] p = parameters.get(i);
            new Query(ctx, "insert into tctg_ssp_search_parameters (ssp_company_id, ssp_catalog_id, ssp_name, ssp_seq, ssp_attribute,"
                + " ssp_negate, ssp_predicate, ssp_value) values (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] {ctx.getCompanyId(), catalogId(), getName(), i, p[0], p[1], p[2], p[3]}).executeUpdate();
        }
    }

    /** The names of the parameter sets saved for a catalog. */
    public static String[] getNames(AustinContext ctx, int catalogId) throws Exception {
        // Uses distinct because each parameter of a set is a row of its own.
        return (String[]) new Query(ctx, "select distinct ssp_name from tctg_ssp_search_parameters where ssp_company_id = ? and ssp_catalog_id = ?"
            + " order by 1", new Object[] {ctx.getCompanyId(), catalogId}).execute(austin.db.String1DProcessor.inst());
    }
}
