/*
 * Drives the six-step alert wizard on subs_alerts.jsp, posting each step with its sequence number
 * in order. The result subscribes admin to a ROLE_ADDED alert limited to the role Editors. Adding
 * two roles must then bring only the Editors alert, whose detail shows the parameter and which can
 * be deleted.
 */
package austin.alerts;

import static org.junit.jupiter.api.Assertions.assertTrue;

import austin.event.EventXML;

import org.junit.jupiter.api.Test;

/** Defining an alert on an event type, the subscriptions, and the alert an event raised through the program brings. */
class AlertSubscriptionTest extends AlertsWebTest {

    private static final String SUBS = "/alerts/subs_alerts.jsp";

    @Test
    void aRoleAddedReachesTheSubscribedUser() throws Exception {
        login();
        post(SUBS, "doit", "select_selecteventgroup", "sequence", "1", "sb_selecteventgroup", "0");
        post(SUBS, "doit", "select_selecteventtype", "sequence", "2", "sb_selecteventtype", "" + EventXML.getEventId("ROLE_ADDED"));
        // The condition cond_role_name=Editors filters out every other added role, such as Readers
        // below.
        post(SUBS, "doit", "select_selecteventconditions", "sequence", "3", "sb_selecteventconditions", "1", "cond_role_name", "Editors");
        post(SUBS, "doit", "select_string_bean", "sequence", "4", "string_bean", "Editors role added");
        post(SUBS, "doit", "select_selectdistributiongroup", "sequence", "5", "sb_selectdistributiongroup", "1");
        assertTrue(post(SUBS, "doit", "select_selectuserids", "sequence", "6", "user_ids", "1", "user_names", "'admin'").body()
            .contains("Your selection has been committed"));
        String subs = get("/alerts/show_subscribed_alerts.jsp").body();
        assertTrue(subs.contains("Editors role added</a>"));

        post("/administration/role_security_access.jsp", "doit", "add_new_role", "roleIDField", "-1", "mRoleName", "Readers", "mRoleDesc", "r");
        post("/administration/role_security_access.jsp", "doit", "add_new_role", "roleIDField", "-1", "mRoleName", "Editors", "mRoleDesc", "e");
        // Events are processed asynchronously, so the page is polled until the alert shows.
        String alerts = waitFor("/alerts/alerts_display.jsp", "Role, Editors, was added");
        assertTrue(alerts.contains("Role, Editors, was added"));
        assertTrue(!alerts.contains("Role, Readers, was added"));
        // The alert id is read from its detail_alert link and used for both the detail page and
        // the delete.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("detail_alert\\((\\d+)\\)").matcher(alerts);
        assertTrue(m.find());
        String detail = post("/alerts/alert_detail.jsp", "alert_id", m.group(1)).body();
        assertTrue(detail.contains("Role added") && detail.contains("<b>role_name</b> = Editors"));
        String left = post("/alerts/alerts_display.jsp", "doit", "delete_alert", "del_ids", m.group(1)).body();
        assertTrue(left.contains("1 Alerts were deleted successfully") && !left.contains("Role, Editors, was added"));
    }
}
