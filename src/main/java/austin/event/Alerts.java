package austin.event;

import austin.audit.AuditLog;
import austin.context.AustinContext;
import austin.enum_.gen.ActionableStatusEnum;
import austin.enum_.gen.ActionableTypeEnum;
import austin.enum_.gen.AlertEnum;
import austin.enum_.gen.RecipientTypeEnum;
import austin.gendb.GenEvtActActionables;
import austin.gendb.GenEvtActActionablesTable;
import austin.gendb.GenEvtAdsAlertSubscription;
import austin.gendb.GenEvtAdsAlertSubscriptionTable;
import austin.gendb.GenEvtAldAlertDescription;
import austin.gendb.GenEvtAldAlertDescriptionTable;
import austin.gendb.GenEvtEvqEventQueue;
import austin.gendb.GenTable;
import austin.locale.ResourceList;
import austin.util.StringUtils;

import java.util.StringTokenizer;

/**
 * Alerts on events. An alert (GenEvtAldAlertDescription) names a type of event and a condition on
 * the event's parameters: "name=value" pairs joined by '|', all of which must hold (an empty
 * condition holds for every event). When an event of that type whose parameters meet the condition
 * is processed, each user subscribed to the enabled alert gets an actionable (a raised alert).
 */
public class Alerts {

    /** Whether an event of the type with the given parameters (joined by '|') meets a condition. */
    public static boolean matches(String condition, int eventId, String params) {
        // An unknown type (negative id) has no parameter names, so any non-empty condition fails
        // for it.
        String[] names = eventId < 0 ? new String[0] : EventXML.eventParams[eventId];
        // Limit -1 keeps empty trailing fields, so values stay at the positions Enqueue gave them:
        // "5||" is three values.
        String[] values = StringUtils.checkString(params).split("\\|", -1);
        StringTokenizer pairs = new StringTokenizer(StringUtils.checkString(condition), "|");
        while (pairs.hasMoreTokens()) {
            String pair = pairs.nextToken();
            int eq = pair.indexOf('=');
            // A pair without '=' (eq is -1) has an empty name and the whole pair as its value.
            String name = pair.substring(0, Math.max(eq, 0)).trim();
            String value = pair.substring(eq + 1).trim();
            boolean met = false;
            // A condition name is paired with the value at the same position, stopping at the
            // shorter list, so a missing trailing value cannot meet a pair. Names are compared
            // untrimmed, and values are compared trimmed on both sides.
            for (int i = 0; i < names.length && i < values.length; i++) {
                if (names[i].equals(name) && values[i].trim().equals(value)) met = true;
            }
            if (!met) return false;
        }
        return true;
    }

    /** The condition of an alert as HTML. */
    public static String displayCondition(AustinContext ctx, String condition) {
        StringBuffer b = new StringBuffer();
        StringTokenizer pairs = new StringTokenizer(StringUtils.checkString(condition), "|");
        while (pairs.hasMoreTokens()) {
            String pair = pairs.nextToken();
            int eq = pair.indexOf('=');
            b.append(b.length() == 0 ? "" : " and ").append("<b>")
                .append(StringUtils.escapeForHTML(pair.substring(0, Math.max(eq, 0)))).append("</b> = ")
                .append(StringUtils.escapeForHTML(pair.substring(eq + 1)));
        }
        return b.length() == 0 ? "Every event of this type raises the alert" : b.toString();
    }

    /** How many raised alerts of an alert definition of the current company are not deleted. */
    public static int checkAlertForDescriptionID(AustinContext ctx, int descId) throws Exception {
        return GenEvtActActionablesTable.countByTypeDescId(ctx, ctx.getCompanyId(), ActionableTypeEnum.TRIGO_EVENT_ALERT_ENUM.db,
            descId, ActionableStatusEnum.DELETED_ENUM.db);
    }

    /**
     * For a table cell: the enabled-alarm image if the current company has an enabled alert on the
     * event whose condition asks for the parameter to have the value, "-" otherwise.
     */
    public static String checkAlert(AustinContext ctx, String eventName, String param, String value) throws Exception {
        GenEvtAldAlertDescription[] alerts = GenEvtAldAlertDescriptionTable.getByEvent(ctx, ctx.getCompanyId(), eventName);
        for (GenEvtAldAlertDescription alert : alerts) {
            if (AlertEnum.ENABLED_ENUM.db.equals(alert.getEnabled())
                    && ("|" + StringUtils.checkString(alert.getCondition()) + "|").indexOf("|" + param + "=" + value + "|") >= 0) {
                return ctx.getImage(ResourceList.ALERTS_IMAGE_ALARM_ENABLED).toString(-1, -1, "absmiddle");
            }
        }
        return "-";
    }

    /**
     * Processes a queued event: keeps it in the audit log and raises an actionable for each user
     * subscribed to each enabled alert of the event's company whose condition the event meets.
     * Returns the number of actionables raised.
     */
    public static int raise(AustinContext ctx, GenEvtEvqEventQueue event) throws Exception {
        // The event is logged before its type is looked up, so events of an unknown type still
        // reach the audit log.
        AuditLog.log(ctx, event.getCompanyId(), event.getUserId(), event.getType(), event.getDate(), event.getMessage());
        int eventId = EventXML.getEventId(event.getType());
        if (eventId < 0) return 0;
        int raised = 0;
        GenEvtAldAlertDescription[] alerts = GenEvtAldAlertDescriptionTable.getByEvent(ctx, event.getCompanyId(), event.getType());
        for (GenEvtAldAlertDescription alert : alerts) {
            if (!AlertEnum.ENABLED_ENUM.db.equals(alert.getEnabled()) || !matches(alert.getCondition(), eventId, event.getParams())) {
                continue;
            }
            GenEvtAdsAlertSubscription sub = GenEvtAdsAlertSubscriptionTable.getById(ctx, alert.getArlDescId(), event.getCompanyId());
            // No subscription means no users. StringTokenizer drops empty tokens, so "3||7" gives
            // users 3 and 7.
            StringTokenizer users = new StringTokenizer(sub == null ? "" : StringUtils.checkString(sub.getUserIdList()), "|");
            while (users.hasMoreTokens()) {
                int userId = StringUtils.checkInt(users.nextToken(), -1);
                // -1 is the fallback given to checkInt, so a token that yields it, or any negative
                // id, raises nothing.
                if (userId < 0) continue;
                GenEvtActActionables a = new GenEvtActActionables();
                a.setId(GenTable.nextId(ctx));
                a.setCmpId(event.getCompanyId());
                a.setType(ActionableTypeEnum.TRIGO_EVENT_ALERT_ENUM.db);
                a.setRecipientType(RecipientTypeEnum.USER_ENUM.db);
                a.setRecipientId(userId);
                a.setStatus(ActionableStatusEnum.NEW_ENUM.db);
                a.setLevel(EventXML.eventLevel[eventId]);
                a.setEventGroupName(EventXML.eventGroup[eventId]);
                a.setEventName(event.getType());
                a.setText(event.getMessage());
                a.setTimeStamp(event.getDate());
                a.setDescSubId(alert.getArlDescId());
                a.setQueueId(-1);
                GenEvtActActionablesTable.insert(ctx, a);
                raised++;
            }
        }
        return raised;
    }
}
