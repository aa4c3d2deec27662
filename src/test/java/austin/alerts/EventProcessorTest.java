/*
 * Tests that stopping the eventprocessor service on the status page holds back alerts, and that
 * starting it again delivers the event queued in the meantime. A DB_QUERY_EXECUTED subscription is
 * made through the wizard first and removed at the end.
 */
package austin.alerts;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import austin.event.EventXML;

import org.junit.jupiter.api.Test;

/** The event processor on the system status page: stopped, the alert of a query run is not raised; started again, it comes. */
class EventProcessorTest extends AlertsWebTest {

    private static final String SUBS = "/alerts/subs_alerts.jsp";
    private static final String STATUS = "/fenvanor/adm_system_status.jsp";

    @Test
    void aStoppedEventProcessorRaisesTheAlertOnceStartedAgain() throws Exception {
        login();
        post(SUBS, "doit", "select_selecteventgroup", "sequence", "1", "sb_selecteventgroup", "5");
        post(SUBS, "doit", "select_selecteventtype", "sequence", "2", "sb_selecteventtype", "" + EventXML.getEventId("DB_QUERY_EXECUTED"));
        post(SUBS, "doit", "select_selecteventconditions", "sequence", "3", "sb_selecteventconditions", "1");
        post(SUBS, "doit", "select_string_bean", "sequence", "4", "string_bean", "Query run");
        post(SUBS, "doit", "select_selectdistributiongroup", "sequence", "5", "sb_selectdistributiongroup", "1");
        post(SUBS, "doit", "select_selectuserids", "sequence", "6", "user_ids", "1", "user_names", "'admin'");
        // The subscription's id is read from its link so it can be deleted at the end, which stops
        // later queries from raising alerts.
        String alert = find("detail_alert\\((\\d+)\\); return false'>Query run<", get("/alerts/show_subscribed_alerts.jsp").body());
        // The processor is restarted in finally, so a failing check does not leave it stopped for
        // later tests.
        try {
            assertTrue(post(STATUS, "doit", "short_status").body().contains("[eventprocessor]"));
            assertTrue(post(STATUS, "doit", "stop", "svc_checkbox", "eventprocessor").body().contains("eventprocessor stopped"));
            // The alias while_stopped is the text looked for in the alerts.
            post("/administration/adm_db_query_detail.jsp", "doit", "trace", "selectString", "select 24 as while_stopped from dual");
            // This check can only show absence. The 2.5 s pause gives the time a running processor
            // would have used to raise the alert.
            Thread.sleep(2500);
            assertFalse(get("/alerts/alerts_display.jsp").body().contains("while_stopped"));
        } finally {
            assertTrue(post(STATUS, "doit", "new_svc", "svc_name", "eventprocessor", "svc_type", "eventprocessor", "svc_host", "localhost")
                .body().contains("eventprocessor started"));
        }
        // The event queued while the processor was stopped arrives after the restart, so the page
        // is polled for it.
        assertTrue(waitFor("/alerts/alerts_display.jsp", "while_stopped").contains("while_stopped"));
        post("/alerts/show_subscribed_alerts.jsp", "doit", "delete_alert", "alert_id", alert);
    }
}
