/*
 * Tests of the alert pages that act on queue messages, and of the left pane's alerts server. Each
 * test first writes the rows and docstore files it needs, straight into the database through sql()
 * and into data_dir/docstore through doc(). It then logs in and drives the pages. The acted-on
 * test chains queue, message definition, message and actionable by their ids, so the listed
 * actionable can render its entry and run its action script.
 */
package austin.alerts;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import austin.context.AustinContext;
import austin.event.Enqueue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The actionables of a queue, acting on one and previewing its entry; the alerts server of the left pane. */
class ActionablesTest extends AlertsWebTest {

    /**
     * Writes the text as UTF-8 to data_dir/docstore followed by the path, making any missing
     * folders. The path must therefore start with a slash, as the callers' paths do.
     */
    private static void doc(String path, String text) throws Exception {
        File f = new File(System.getProperty("data_dir"), "docstore" + path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    void anActionableIsPreviewedAndActedOn() throws Exception {
        // The ids link up: queue 81, then definition 82 on it with the actions authorize and
        // reject, then message 83 whose document is written below. Actionable 84 points to message
        // 83 and queue 81, and its comma list is shown on the page and handed to the action.
        sql("insert into tque_mqu_queue (mqu_queue_id, mqu_company_id, mqu_name, mqu_protocol) values (81, 1, 'Alert partners', 'HTTP')",
            "insert into tque_msd_message_definition values (82, 1, 81, 'Item Authorization')",
            "insert into tque_mtd_queue_msg_type_detail values (82, 1, 'MESSAGE_ACTIONS', 'authorize,reject')",
            "insert into tque_msg_message (msg_message_id, msg_company_id, msg_queue_id, msg_type_id, msg_arrival_time, msg_doc_path)"
                + " values (83, 1, 81, 82, current_timestamp, '/queues/Partners/83.xml')",
            "insert into tevt_act_actionables values (84, 1, 'QUEUE_MESSAGE', 'USER', 1, 'NEW', 'ACT', 'Item Authorization', 'NEW_ITEM',"
                + " 'x,N-77,a,b,ADD,12/12/2026,c,Retailer One', current_timestamp, 83, 81)");
        doc("/queues/Partners/83.xml", "<item gtin='00012'/>");
        // The renderer prints the topic and the message document, giving the "Entry NEW_ITEM: ..."
        // text that the preview check expects.
        doc("/scripts/triggers/uccNetActionableRenderer", "out.println('Entry ' + actionableTopic + ': ' + message.getContent());");
        // The script is named as the page's submit_action call names it: action, definition id,
        // queue id. It stores comment, which the check below expects to start with the
        // actionable's comma list.
        doc("/scripts/triggers/authorize_82_81", "ctx.getDocStoreMgr().create('/queues/Partners/done.txt', false).setContent(comment);");
        login();
        String page = post("/alerts/alert_actionables.jsp", "queue_id", "81").body();
        assertTrue(page.contains("submit_action(\"authorize_82_81\", 1)") && page.contains("Retailer One"));
        assertTrue(post("/alerts/actionable_entry_preview.jsp", "actionable_id", "84").body().contains("Entry NEW_ITEM: <item gtin='00012'/>"));
        // cbx_handle 1 with sel_checkbox_1 carrying 84 selects the actionable. Once acted on, it
        // leaves the list.
        page = post("/alerts/alert_actionables.jsp", "queue_id", "81", "doit", "authorize_82_81", "cbx_handle", "1", "sel_checkbox_1", "84").body();
        assertTrue(page.contains("Action performed successfully") && !page.contains("show_message_detail(84)"));
        assertTrue(new String(Files.readAllBytes(new File(System.getProperty("data_dir"), "docstore/queues/Partners/done.txt").toPath()))
            .startsWith("x,N-77"));
    }

    @Test
    void theDeleteButtonDeletesTheCheckedActionable() throws Exception {
        // Message 183 has no row, since the delete needs only the actionable.
        sql("insert into tque_mqu_queue (mqu_queue_id, mqu_company_id, mqu_name, mqu_protocol) values (181, 1, 'Delete partners', 'HTTP')",
            "insert into tevt_act_actionables values (184, 1, 'QUEUE_MESSAGE', 'USER', 1, 'NEW', 'ACT', 'Item Authorization', 'NEW_ITEM',"
                + " 'x,N-78,a,b,ADD,12/12/2026,c,Retailer Two', current_timestamp, 183, 181)");
        login();
        assertTrue(post("/alerts/alert_actionables.jsp", "queue_id", "181").body().contains("name=sel_checkbox_1>"));
        String page = post("/alerts/alert_actionables.jsp", "queue_id", "181", "doit", "delete", "cbx_handle", "0", "sel_checkbox_1", "184").body();
        assertFalse(page.contains("show_message_detail(184)"));
    }

    @Test
    void theAlertsServerCountsTheUsersAlertsByGroup() throws Exception {
        sql("insert into tevt_ald_alert_description values (91, 'Y', 1, 1, 'DATA_SOURCE_MODIFIED', '', 'Feeds changed')",
            "insert into tevt_ads_alert_subscription values (91, '1', 1, '', '')");
        AustinContext ctx = AustinContext.getInitializedContext("acme", "admin");
        Enqueue.enQueueDataSourceModified(ctx, "Datasource, Shop feed, was modified successfully.", "Shop feed");
        ctx.getDBContext().cleanUp();
        login();
        // The queued event reaches the pane asynchronously, so the pane is polled until the group
        // appears.
        String pane = waitFor("/utils/alertsServer.jsp", "Data Sources");
        assertTrue(pane.contains("alrt.setContent(alerts_content)"));
        // The pane is JavaScript, so quotes are backslash-escaped and '<' is written \x3C. The
        // link shows a count of 1 for group Data Sources at level INF.
        assertTrue(pane.contains("AlertsModule.instance.preview(\\'INF\\', \\'Data Sources\\')\\\"> 1 \\x3C/a>"), pane);
        String shown = get("/alerts/alerts_display.jsp?alert_level=INF&alert_group_id=Data%20Sources").body();
        assertTrue(shown.contains("Datasource, Shop feed, was modified successfully."));
        assertFalse(shown.contains("No alerts found."));
    }
}
