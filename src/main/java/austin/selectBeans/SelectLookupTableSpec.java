/*
 * Chooses the lookup spec of a lookup table bean from the company's specs of the lookup spec type,
 * which specs() fetches as id/name rows. The bean keeps only the spec id, and the displayed name
 * is looked up again from the rows. Every lookup re-runs the query, so validation and rendering
 * use the database as it is at each call.
 */
package austin.selectBeans;

import austin.austinBeans.LookupTableBean;
import austin.context.AustinContext;
import austin.db.QueryExec;
import austin.enum_.gen.SpecAttributeEnum;
import austin.enum_.gen.SpecTypeEnum;
import austin.util.StringUtils;

/** The step choosing the lookup spec of a new lookup table, among the lookup specs of the company. */
public class SelectLookupTableSpec extends SelectBean {

    private final LookupTableBean lkp;

    public SelectLookupTableSpec(AustinContext ctx, LookupTableBean lkp) {
        super(ctx, lkp, "Lookup Table Spec");
        this.lkp = lkp;
    }

    private String[][] specs() throws Exception {
        return QueryExec.getSpecsByCompanyAndType(ctx, ctx.getCompanyId(), -2, SpecAttributeEnum.TYPE_ENUM.db, SpecTypeEnum.LKP_SPEC_ENUM.db);
    }

    private String nameOf(String id) throws Exception {
        // Linear scan of the id/name rows; it returns null for an id that is not offered, and
        // setValue treats that as no choice.
        for (String[] s : specs()) if (s[0].equals(id)) return s[1];
        return null;
    }

    public boolean isSelected() {
        return lkp.getLkpSpec().length() > 0;
    }

    public void clear() {
        lkp.setLkpSpec("");
    }

    protected void setValue(String posted) throws Exception {
        // Only an id found in the current list is stored; any other posted value leaves the spec
        // empty.
        lkp.setLkpSpec(nameOf(posted) == null ? "" : posted);
    }

    protected String describe() throws Exception {
        return nameOf(lkp.getLkpSpec());
    }

    public String renderSelected() throws Exception {
        return isSelected() ? StringUtils.escapeForHTML(describe()) : "";
    }

    public String renderSelect() throws Exception {
        String[][] specs = specs();
        // With no specs, a message replaces the select, so the form has no field for this step.
        if (specs.length == 0) return "There is no lookup spec: create one first.";
        StringBuffer b = new StringBuffer("<select class='form' name='").append(getParamName()).append("'>");
        for (String[] s : specs) {
            b.append("<option value='").append(s[0]).append("'").append(s[0].equals(lkp.getLkpSpec()) ? " selected" : "")
                .append(">").append(StringUtils.escapeForHTML(s[1])).append("</option>");
        }
        return b.append("</select>").toString();
    }
}
