/*
 * Edits one date bean through a DateInputCtrl. The bean's type is woven into the title, the step
 * string and the parameter name, so several date steps on one page post separate fields and keep
 * separate values.
 */
package austin.selectBeans;

import austin.austinBeans.DateBean;
import austin.context.AustinContext;
import austin.web.webobjects.controls.DateInputCtrl;

/** A step entering a day (MM/dd/yyyy) into a date bean; the steps of two beans differ by the beans' types. */
public class SelectDate extends SelectBean {

    private final DateBean date;

    public SelectDate(AustinContext ctx, DateBean date) {
        super(ctx, date, "Date " + date.getType());
        this.date = date;
    }

    public String getSelectBeanString() {
        return "select_date_" + date.getType();
    }

    protected String getParamName() {
        return "sb_date_" + date.getType();
    }

    protected void setValue(String posted) {
        date.setDate(DateInputCtrl.parseDateOnly(posted));
    }

    protected String describe() {
        return ctx.getDateContext().formatJava4HtmlDate(date.getDate());
    }

    public String renderSelect() {
        return new DateInputCtrl(ctx, getParamName(), date.getDate(), 1).toString();
    }

    public void processRequest(javax.servlet.ServletRequest request) {
        // The control posts its day under the parameter name plus '_date'; when that field is
        // absent, the stored date is left as it was.
        String v = request.getParameter(getParamName() + "_date");
        if (v != null) setValue(v);
    }
}
