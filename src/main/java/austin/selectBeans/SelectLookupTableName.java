/*
 * Edits the name of a lookup table bean in a text field; the posted text is trimmed into the name,
 * and the field shows the current name escaped for HTML.
 */
package austin.selectBeans;

import austin.austinBeans.LookupTableBean;
import austin.context.AustinContext;
import austin.util.StringUtils;

/** The step entering the name of a new lookup table (request parameter sel_lookup_table_name). */
public class SelectLookupTableName extends SelectBean {

    private final LookupTableBean lkp;

    public SelectLookupTableName(AustinContext ctx, LookupTableBean lkp) {
        super(ctx, lkp, "Lookup Table Name");
        this.lkp = lkp;
    }

    protected String getParamName() {
        return "sel_lookup_table_name";
    }

    protected void setValue(String posted) {
        lkp.setName(posted.trim());
    }

    protected String describe() {
        return lkp.getName();
    }

    public String renderSelect() {
        // maxlength limits only what the browser lets the user type; setValue stores whatever
        // length is posted.
        return "<input class='form' type=text size=40 maxlength=512 name='" + getParamName() + "' value='"
            + StringUtils.escapeForHTML(lkp.getName()) + "'>";
    }
}
