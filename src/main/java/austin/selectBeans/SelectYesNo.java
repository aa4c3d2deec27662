/*
 * A yes/no step backed by a BooleanBean. renderSelect prints a two-option select named by
 * getParamName, setValue stores a posted "Y" or "N" into the bean, and describe reads the bean
 * back as "Yes" or "No".
 */
package austin.selectBeans;

import austin.austinBeans.BooleanBean;
import austin.context.AustinContext;

/** A step answering a question (the bean's type) with yes or no. */
public class SelectYesNo extends SelectBean {

    private final BooleanBean yesNo;
    private final String name;

    public SelectYesNo(AustinContext ctx, BooleanBean yesNo, String name) {
        super(ctx, yesNo, yesNo.getType());
        this.yesNo = yesNo;
        this.name = name;
    }

    public String getSelectBeanString() {
        return "select_yes_no_" + name;
    }

    protected String getParamName() {
        return "sb_yes_no_" + name;
    }

    /**
     * A posted value other than "Y" or "N", null included, leaves the bean unchanged.
     */
    protected void setValue(String posted) {
        if ("Y".equals(posted) || "N".equals(posted)) yesNo.setBoolean("Y".equals(posted));
    }

    protected String describe() {
        return yesNo.getBooleanName() ? "Yes" : "No";
    }

    public String renderSelect() {
        // An unset bean shows with No selected, because yes needs isSet as well as getBooleanName.
        boolean yes = yesNo.isSet() && yesNo.getBooleanName();
        return "<select class='form' name='" + getParamName() + "'><option value='Y'" + (yes ? " selected" : "") + ">Yes</option>"
            + "<option value='N'" + (yes ? "" : " selected") + ">No</option></select>";
    }
}
