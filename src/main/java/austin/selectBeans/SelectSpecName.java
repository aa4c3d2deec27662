/*
 * Keeps the new spec's name in the SpecTypeBean's name field and checks it on each post. An empty
 * name, or one holding '/', is refused: the name is reset to empty and an error is kept for
 * renderSelect to show beside the field.
 */
package austin.selectBeans;

import austin.austinBeans.SpecTypeBean;
import austin.context.AustinContext;
import austin.util.StringUtils;

/** The spec wizard's step entering the name of the new spec: it must not be empty nor hold a '/'. */
public class SelectSpecName extends SelectBean {

    private final SpecTypeBean stBean;
    private String error = "";

    public SelectSpecName(AustinContext ctx, SpecTypeBean stBean) {
        super(ctx, stBean, "Spec Name");
        this.stBean = stBean;
    }

    protected String getParamName() {
        // A fixed name, matching the input that renderSelect writes.
        return "spec_name";
    }

    public boolean isSelected() {
        return stBean.name.length() > 0;
    }

    public void clear() {
        stBean.name = "";
    }

    protected void setValue(String posted) {
        // Surrounding spaces are dropped before the checks, so a name of only spaces counts as
        // empty.
        String name = posted.trim();
        error = "";
        if (name.length() == 0) {
            error = "Please enter a name for the spec";
        } else if (name.indexOf('/') >= 0) {
            error = "A spec name may not contain '/'";
        } else {
            stBean.name = name;
            return;
        }
        // Refused input also clears any earlier name, so the step becomes unchosen.
        stBean.name = "";
    }

    protected String describe() {
        return stBean.name;
    }

    public String renderSelected() {
        return StringUtils.escapeForHTML(stBean.name);
    }

    public String renderSelect() {
        return "<input class='form' type=text size=40 maxlength=256 name='spec_name' value='" + StringUtils.escapeForHTML(stBean.name) + "'>"
            + (error.length() > 0 ? " <font color='#cc0000'>" + error + "</font>" : "");
    }
}
