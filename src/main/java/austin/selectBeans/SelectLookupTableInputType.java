/*
 * Stores the input type of a lookup table bean as one free-text value. setValue keeps the posted
 * text trimmed, isSelected treats any non-empty value as chosen, and clear empties it; both
 * renderings escape the value for HTML.
 */
package austin.selectBeans;

import austin.austinBeans.LookupTableBean;
import austin.context.AustinContext;
import austin.util.StringUtils;

import javax.servlet.ServletRequest;

/** The step giving the input type of a new lookup table (request parameter sel_lookup_table_input_type_value). */
public class SelectLookupTableInputType extends SelectBean {

    private final LookupTableBean lkp;

    public SelectLookupTableInputType(AustinContext ctx, LookupTableBean lkp) {
        super(ctx, lkp, "Input Type");
        this.lkp = lkp;
    }

    protected String getParamName() {
        return "sel_lookup_table_input_type_value";
    }

    /** Takes the input type from the request. */
    public void doSelect(ServletRequest request) throws Exception {
        processRequest(request);
    }

    public boolean isSelected() {
        // Whitespace-only input never counts as chosen, because setValue trims before storing: a
        // posted "  " is stored as "".
        return lkp.getInputType().length() > 0;
    }

    public void clear() {
        lkp.setInputType("");
    }

    protected void setValue(String posted) {
        lkp.setInputType(posted.trim());
    }

    protected String describe() {
        return lkp.getInputType();
    }

    public String renderSelected() {
        return StringUtils.escapeForHTML(lkp.getInputType());
    }

    public String renderSelect() {
        return "<input class='form' type=text size=40 name='" + getParamName() + "' value='" + StringUtils.escapeForHTML(lkp.getInputType()) + "'>";
    }
}
