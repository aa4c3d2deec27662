/*
 * Builds an alert condition from one text field per parameter of the chosen event type, and stores
 * it with that type's id in an EventConditionsBean. The parameter names come from
 * EventXML.eventParams, indexed by the type id. The condition counts as chosen only while the
 * stored type id matches the current event type, so changing the type makes it unchosen.
 * renderSelect posts a hidden marker so processRequest can recognise its own form.
 */
package austin.selectBeans;

import austin.austinBeans.EventConditionsBean;
import austin.austinBeans.EventTypeBean;
import austin.context.AustinContext;
import austin.event.Alerts;
import austin.event.EventXML;
import austin.util.StringUtils;

import javax.servlet.ServletRequest;

/**
 * The step entering the condition of an alert: a value for any of the parameters of the chosen
 * event type (cond_&lt;parameter&gt;); the alert is raised only by events with all the values given.
 */
public class SelectEventConditions extends SelectBean {

    private final EventTypeBean type;

    public SelectEventConditions(AustinContext ctx, EventConditionsBean bean, EventTypeBean type) {
        super(ctx, bean, "Alert Conditions");
        this.type = type;
    }

    private String[] params() {
        int id = StringUtils.checkInt(type.eventTypeId, -1);
        // A missing or out-of-range id gives no parameters rather than an index error.
        return id < 0 || id >= EventXML.eventParams.length ? new String[0] : EventXML.eventParams[id];
    }

    /** A condition is chosen only for the event type it was entered for. */
    public boolean isSelected() {
        EventConditionsBean b = (EventConditionsBean) bean;
        return b.cond != null && String.valueOf(type.eventTypeId).equals(b.eventTypeId);
    }

    public void processRequest(ServletRequest request) {
        if (request.getParameter(getParamName()) == null) return;
        StringBuffer cond = new StringBuffer();
        for (String p : params()) {
            // Values are trimmed, and any '|' becomes a space because '|' separates the pairs;
            // empty values are left out. For example, params {"host", "port"} posted as "a|b" and
            // "80" give "host=a b|port=80".
            String v = StringUtils.checkString(request.getParameter("cond_" + p)).trim().replace('|', ' ');
            if (v.length() > 0) cond.append(cond.length() == 0 ? "" : "|").append(p).append('=').append(v);
        }
        setValue(cond.toString());
    }

    protected void setValue(String cond) {
        EventConditionsBean b = (EventConditionsBean) bean;
        b.cond = cond;
        b.eventTypeId = type.eventTypeId;
    }

    protected String describe() {
        return ((EventConditionsBean) bean).cond;
    }

    public String renderSelected() {
        return Alerts.displayCondition(ctx, ((EventConditionsBean) bean).cond);
    }

    public String renderSelect() {
        StringBuffer b = new StringBuffer("<input type=hidden name=" + getParamName() + " value=1>");
        String[] params = params();
        if (params.length == 0) b.append("Events of this type have no parameters: every one raises the alert.");
        for (String p : params) {
            b.append(StringUtils.escapeForHTML(p)).append(" = <input class='form' type=text size=30 name='cond_")
                .append(StringUtils.escapeForHTML(p)).append("'><br>");
        }
        return b.toString();
    }
}
