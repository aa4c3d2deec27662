/*
 * Drives the queue and web service pages as the admin and calls invoke_queue.jsp the way an
 * outside caller would, with credentials in the query string. Queues and services are created from
 * their detail pages, found again by scraping their console's edit link with idOf, and then
 * edited, invoked and deleted. Some checks go below the web layer: one reads a message type id
 * straight from the database, and others read archived message files from the docstore folder
 * under the data_dir system property. A queue's script is written to that folder before the queue
 * that names it is added.
 */
package austin.queues;

import austin.WebTest;
import austin.db.Database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Message queues, their message types, messages, web services and their transactions. */
class QueuesTest extends WebTest {

    /**
     * Credentials appended to invoke_queue URLs so that those calls authenticate by query string
     * rather than by session.
     */
    private static final String LOGIN = "&username=admin&password=admin&company_code=acme";

    /** The id the console's edit link gives the named queue or web service. */
    private String idOf(String console, String name) throws Exception {
        // The name is inserted into the regex unescaped, so it must contain no regex
        // metacharacters; the method returns null when no such link exists, which the delete
        // checks rely on.
        Matcher m = Pattern.compile("submit_edit_\\w+\\(\"(\\d+)\"\\); return false'>" + name + "<").matcher(get(console).body());
        return m.find() ? m.group(1) : null;
    }

    /**
     * An empty script path makes a queue with no processing script.
     */
    private void addQueue(String name, String script) throws Exception {
        assertTrue(post("/selletec/queue_detail.jsp", "doit", "submit_add", "queueId", "-1", "queueName", name, "queueDesc", "d",
            "queueProtocol", "HTTP", "queueSyncScriptPath", script).body().contains("Queue <b>" + name + "</b> successfully added"));
    }

    @Test
    void queuesAreCreatedEditedAndDeleted() throws Exception {
        login();
        addQueue("Orders", "");
        // A second add under the same name is refused.
        assertTrue(post("/selletec/queue_detail.jsp", "doit", "submit_add", "queueId", "-1", "queueName", "Orders", "queueDesc", "",
            "queueProtocol", "HTTP", "queueSyncScriptPath", "").body().contains("A queue named Orders exists"));
        assertTrue(post("/selletec/queue_detail.jsp", "doit", "submit_edit", "queueId", "-1", "queueName", "Orders", "queueDesc",
            "again", "queueProtocol", "HTTP", "queueSyncScriptPath", "").body().contains("changes successfully saved"));
        String id = idOf("/selletec/queue_console.jsp", "Orders");
        // The edit form is filled from the stored queue.
        assertTrue(post("/selletec/queue_detail.jsp", "doit", "edit", "queueId", id).body().contains("value='Orders'"));
        post("/selletec/queue_detail.jsp", "doit", "submit_edit", "queueId", id, "queueName", "Invoices", "queueDesc", "Bills",
            "queueProtocol", "HTTPS", "queueSyncScriptPath", "");
        String console = get("/selletec/queue_console.jsp").body();
        // The console then shows the new name with its description and the new protocol.
        assertTrue(console.contains(">Invoices</a></td><td>Bills</td>") && console.contains("&nbsp;HTTPS"));
        post("/selletec/queue_console.jsp", "doit", "delete", "queue_id", id);
        assertEquals(null, idOf("/selletec/queue_console.jsp", "Invoices"));
    }

    @Test
    void aQueueJustAddedIsRenamedFromItsPage() throws Exception {
        login();
        String added = post("/selletec/queue_detail.jsp", "doit", "submit_add", "queueId", "-1", "queueName", "Drafts", "queueDesc", "",
            "queueProtocol", "HTTP", "queueSyncScriptPath", "").body();
        // The queueId hidden field of the add answer, which the pattern lets be negative, is
        // posted back to rename the queue from that same page.
        assertTrue(post("/selletec/queue_detail.jsp", "doit", "submit_edit", "queueId", find("name=queueId value='(-?\\d+)'", added),
            "queueName", "Proofs", "queueDesc", "", "queueProtocol", "HTTP", "queueSyncScriptPath", "").body()
            .contains("Queue <b>Proofs</b> changes successfully saved"));
    }

    @Test
    void messageTypesGetActionsAndRoles() throws Exception {
        login();
        addQueue("Partners", "");
        // Posting a message of the new type PO makes a message definition, and its id is then read
        // from the table by that name.
        assertEquals(200, post("/selletec/invoke_queue.jsp?queue=Partners&message_type=PO" + LOGIN, "message", "<po/>").statusCode());
        String type;
        try (Connection c = Database.getConnection();
             ResultSet rs = c.createStatement().executeQuery("select msd_type_id from tque_msd_message_definition where msd_name = 'PO'")) {
            rs.next();
            type = rs.getString(1);
        }
        String page = "/selletec/queue_msg_type_detail.jsp";
        post(page, "doit", "add_msg_type_action", "message_type_id", type, "new_message_action", "approve");
        // The answer to the second add still lists the first action's delete call, so the actions
        // accumulate.
        assertTrue(post(page, "doit", "add_msg_type_action", "message_type_id", type, "new_message_action", "reject").body()
            .contains("submit_delete_action(\"approve\")"));
        String after = post(page, "doit", "delete_action", "message_type_id", type, "action", "approve").body();
        assertTrue(after.contains("submit_delete_action(\"reject\")") && !after.contains("submit_delete_action(\"approve\")"));
        String roles = post(page, "doit", "save_roles", "message_type_id", type, "selected_roles", "1").body();
        // (?s) lets .* span lines, while [^\n]* keeps the Admin option on the same line as the
        // selectedList box.
        assertTrue(roles.matches("(?s).*name='selectedList'[^\n]*<option value='1'>Admin</option>.*"));
    }

    @Test
    void aMessagePostedOverHttpIsAnsweredAndListed() throws Exception {
        // The script is placed where the queue's path /scripts/queue_message_processor/ack.js
        // resolves under the docstore, and it echoes both the message type and the content.
        Path scripts = Paths.get(System.getProperty("data_dir"), "docstore", "scripts", "queue_message_processor");
        Files.createDirectories(scripts);
        Files.writeString(scripts.resolve("ack.js"), "out.print('ACK ' + message.getType() + ' ' + message.getContent());");
        login();
        addQueue("Inbox", "/scripts/queue_message_processor/ack.js");
        HttpResponse<String> r = post("/selletec/invoke_queue.jsp?queue=Inbox&message_type=NOTE" + LOGIN, "message", "<note>hi</note>");
        // Type NOTE with body <note>hi</note> yields ACK NOTE <note>hi</note>.
        assertEquals("ACK NOTE <note>hi</note>", r.body().trim());
        String id = idOf("/selletec/queue_console.jsp", "Inbox");
        // After one post, the message-count link for the queue reads 1.
        assertTrue(get("/selletec/queue_console.jsp").body().contains("submit_view_messages(\"" + id + "\"); return false'>1<"));
        String list = post("/selletec/message_console.jsp", "srch_by_queue_id", id, "srch_from_date", "", "srch_to_date", "").body();
        assertTrue(list.contains("'/archives/queues/" + id + "/"));
        // Extracts an archive path of the form /archives/queues/<id>/<digits>_message; the
        // docstore file at that path must hold the raw message.
        String path = list.replaceAll("(?s).*'(/archives/queues/" + id + "/\\d+_message)'.*", "$1");
        assertEquals("<note>hi</note>", Files.readString(Paths.get(System.getProperty("data_dir"), "docstore", path)));
    }

    @Test
    void callersAreRefusedWithoutLoginAndUnknownQueues() throws Exception {
        // A call without credentials gets 401; a call with credentials but an unknown queue name
        // gets 404.
        assertEquals(401, post("/selletec/invoke_queue.jsp?queue=Inbox", "message", "x").statusCode());
        assertEquals(404, post("/selletec/invoke_queue.jsp?queue=Nowhere" + LOGIN, "message", "x").statusCode());
    }

    /**
     * Posts the full web service form with wbsId -1; doit selects add or edit, and deployed
     * becomes on or off.
     */
    private String saveService(String doit, String name, String script, boolean deployed) throws Exception {
        return post("/selletec/wbs_detail.jsp", "doit", doit, "wbsId", "-1", "wbsName", name, "wbsDesc", "d", "wbsProtocol",
            "SOAP_HTTP", "wbsStyle", "DOCUMENT", "wbsStoreIncoming", "on", "wbsStoreOutgoing", "on", "wbsDeployed",
            deployed ? "on" : "off", "wbsImplScript", script, "wbsWsdlDoc", "<definitions name='" + name + "'/>").body();
    }

    @Test
    void aWebServiceIsAnsweredByItsScriptAndListsItsTransactions() throws Exception {
        login();
        String added = saveService("submit_add", "Echo", "out.print('<len>' + message.length + '</len>');", true);
        assertTrue(added.contains("Web Service <b>Echo</b> successfully added"));
        HttpResponse<String> r = post("/selletec/invoke_queue.jsp?wbs=Echo" + LOGIN, "message", "<ping/>");
        // <ping/> is 7 characters long, so the script answers <len>7</len>, which arrives wrapped
        // in a SOAP body.
        assertTrue(r.body().contains("<soapenv:Body><len>7</len></soapenv:Body>"));
        // The wsdl query returns the stored WSDL text exactly as it was saved.
        assertEquals("<definitions name='Echo'/>", get("/selletec/invoke_queue.jsp?wbs=Echo&wsdl").body().trim());
        String id = idOf("/selletec/wbs_console.jsp", "Echo");
        assertTrue(added.contains("name=wbsId value='" + id + "'"));
        String list = post("/selletec/transaction_console.jsp", "srch_by_wbs_id", id, "srch_from_date", "", "srch_to_date", "").body();
        assertTrue(list.contains("'/archives/webservices/" + id + "/") && list.contains("_response'"));
        // Once the service is saved again as undeployed, its calls get 404.
        saveService("submit_edit", "Echo", "out.print('<v2/>');", false);
        assertEquals(404, post("/selletec/invoke_queue.jsp?wbs=Echo" + LOGIN, "message", "<ping/>").statusCode());
        post("/selletec/wbs_console.jsp", "doit", "delete", "wbs_id", id);
        assertEquals(null, idOf("/selletec/wbs_console.jsp", "Echo"));
    }

    @Test
    void aFailingServiceScriptAnswersAFaultAndIsStillListed() throws Exception {
        login();
        saveService("submit_add", "Broken", "throw 'no stock';", true);
        HttpResponse<String> r = post("/selletec/invoke_queue.jsp?wbs=Broken" + LOGIN, "message", "<ping/>");
        // The thrown string comes back inside a SOAP fault with status 500, and the call is still
        // counted on the console.
        assertEquals(500, r.statusCode());
        assertTrue(r.body().contains("<soapenv:Fault>") && r.body().contains("no stock"));
        String id = idOf("/selletec/wbs_console.jsp", "Broken");
        assertTrue(get("/selletec/wbs_console.jsp").body().contains("submit_view_messages(\"" + id + "\"); return false'>1<"));
        // srch_to_date is omitted here, unlike in the other search posts.
        String list = post("/selletec/transaction_console.jsp", "srch_by_wbs_id", id, "srch_from_date", "").body();
        assertTrue(list.contains("'/archives/webservices/" + id + "/") && !list.contains("No Transactions Found"));
    }
}
