/*
 * Tests the approval request page, where the approver loads a request and rejects it with a
 * response. Also tests the audit log search by user, event type and date range. The audit test
 * queues a DATA_SOURCE_ADDED event through the program's own classes and polls the search until
 * the event is found.
 */
package austin.alerts;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import austin.context.AustinContext;
import austin.event.Enqueue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** The details of an approval request and its review; the search of the audit log. */
class RequestAndAuditTest extends AlertsWebTest {

    @Test
    void theApproverRejectsARequest() throws Exception {
        sql("insert into tapp_req_request (req_id, req_cmp_id, req_type, req_status, req_approver_id, req_requester_id, req_request_date,"
            + " req_request_txt) values (71, 1, 'SYNDICATION', 'NEW', 1, 1, current_timestamp, 'Export of Shoes was asked for and is <b>pending approval</b>')");
        login();
        String page = post("/alerts/request_detail.jsp", "doit", "get_by_id", "request_id", "71").body();
        assertTrue(page.contains("Syndication") && page.contains("Not yet reviewed") && page.contains("reject_request"));
        // No request id is posted. The reject is expected to act on the request that the previous
        // call loaded.
        page = post("/alerts/request_detail.jsp", "doit", "reject_request", "response_txt", "Prices missing").body();
        assertTrue(page.contains("Request status successfully changed"));
        assertTrue(page.contains("Rejected on") && page.contains("has been <b>rejected</b>") && page.contains("Prices missing"));
    }

    @Test
    void theAuditSearchFindsAnEventOfAUser() throws Exception {
        base();
        AustinContext ctx = AustinContext.getInitializedContext("acme", "admin");
        Enqueue.enQueueDataSourceAdded(ctx, "Datasource, Shop feed, was added successfully.", "Shop feed");
        ctx.getDBContext().cleanUp();
        login();
        // Both ends of the range are today, written in the MM/dd/yyyy form that the search fields
        // take.
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        String[] search = {"doit", "srch_audit_log", "srch_userid", "1", "evt_list", "DATA_SOURCE_ADDED", "srch_from_date", today,
            "srch_to_date", today};
        String found = "";
        // The sleep sits in the update clause, so it follows every attempt that has not yet found
        // the event, up to 50 attempts.
        for (int i = 0; i < 50 && !found.contains("Shop feed"); i++, Thread.sleep(200)) found = post("/alerts/aud_search.jsp", search).body();
        assertTrue(found.contains("DATA_SOURCE_ADDED</td>") && found.contains("Datasource, Shop feed, was added successfully."));
        // Index 9 is the to-date value; left empty, the search runs up to now. The clone keeps
        // search unchanged for the event-type change below, where index 5 is the value of
        // evt_list.
        String[] upToNow = search.clone();
        upToNow[9] = "";
        assertTrue(post("/alerts/aud_search.jsp", upToNow).body().contains("Datasource, Shop feed, was added successfully."));
        search[5] = "DB_TO_MKT";
        assertFalse(post("/alerts/aud_search.jsp", search).body().contains("Shop feed"));
    }
}
