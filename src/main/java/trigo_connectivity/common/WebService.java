package trigo_connectivity.common;

import austin.context.AustinContext;
import austin.enum_.gen.ScriptContextEnum;
import austin.enum_.gen.WebServiceProtocolEnum;
import austin.error.AustinException;
import austin.gendb.GenSecCmpCompanyTable;
import austin.gendb.GenTable;
import austin.gendb.GenWbsWbsWebservice;
import austin.gendb.GenWbsWbsWebserviceTable;
import austin.gendb.GenWbsWtrTransaction;
import austin.gendb.GenWbsWtrTransactionTable;
import austin.util.StringUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A web service of a company: called over HTTP at its URL, it answers each request with what its
 * implementation script writes, and keeps each call as a transaction (with the request and the
 * reply in the document store when it is set to store them). Its implementation script and WSDL
 * are documents under /webservices/<id>/.
 */
public class WebService {

    public static final String WBS_DIR = "/webservices/";
    public static final String ARCHIVE_DIR = "/archives/webservices/";
    public static final String INVOKE_URL = "/selletec/invoke_queue.jsp";

    private final AustinContext ctx;
    private final GenWbsWbsWebservice wbs;
    private boolean stored;

    /**
     * stored tells save whether to insert or update the row.
     */
    private WebService(AustinContext ctx, GenWbsWbsWebservice wbs, boolean stored) {
        this.ctx = ctx;
        this.wbs = wbs;
        this.stored = stored;
    }

    /** A new web service of the user's company; save() stores it. */
    public static WebService createWebService(AustinContext ctx, String name, String desc, String protocol, String style,
            boolean storeIncoming, boolean storeOutgoing, boolean deployed) throws Exception {
        GenWbsWbsWebservice w = new GenWbsWbsWebservice();
        // The id is taken at creation so that the document paths can include it; id 57 gives
        // "/webservices/57/implementation" and "/webservices/57/wsdl".
        w.setId(GenTable.nextId(ctx));
        w.setCompanyId(ctx.getCompanyId());
        w.setImplScriptPath(WBS_DIR + w.getId() + "/implementation");
        w.setWsdlDocPath(WBS_DIR + w.getId() + "/wsdl");
        WebService ws = new WebService(ctx, w, false);
        ws.setName(name);
        ws.setDesc(desc);
        ws.setProtocol(protocol);
        ws.setStyle(style);
        ws.setStoreIncoming(storeIncoming);
        ws.setStoreOutgoing(storeOutgoing);
        ws.setDeployed(deployed);
        return ws;
    }

    public static WebService getWebServiceById(AustinContext ctx, int id) throws Exception {
        GenWbsWbsWebservice w = GenWbsWbsWebserviceTable.getById(ctx, id);
        return w == null ? null : new WebService(ctx, w, true);
    }

    /** The web service of the user's company with this name, or null. */
    public static WebService getWebServiceByName(AustinContext ctx, String name) throws Exception {
        GenWbsWbsWebservice w = GenWbsWbsWebserviceTable.getByCompanyAndName(ctx, ctx.getCompanyId(), name);
        return w == null ? null : new WebService(ctx, w, true);
    }

    /**
     * The transactions of the user's company that arrived between two days (both included; an
     * empty or unreadable day leaves that end open): of the web service with the given id, or of all for "".
     */
    public static GenWbsWtrTransaction[] getTransactions(AustinContext ctx, String wbsId, String fromDate, String toDate)
            throws Exception {
        return GenWbsWtrTransactionTable.getByWbsAndArrival(ctx, ctx.getCompanyId(), StringUtils.checkInt(wbsId, -1),
            QueueManager.parseDay(fromDate, 0), QueueManager.parseDay(toDate, 1));
    }

    public int getId() { return wbs.getId(); }
    public String getName() { return wbs.getName(); }
    public void setName(String name) { wbs.setName(name); }
    public String getDesc() { return wbs.getDesc(); }
    public void setDesc(String desc) { wbs.setDesc(desc); }
    public String getProtocol() { return wbs.getProtocol(); }
    public void setProtocol(String protocol) { wbs.setProtocol(protocol); }
    public String getStyle() { return wbs.getStyle(); }
    public void setStyle(String style) { wbs.setStyle(style); }
    public boolean getStoreIncoming() { return wbs.getStoreIncoming(); }
    public void setStoreIncoming(boolean b) { wbs.setStoreIncoming(b); }
    public boolean getStoreOutgoing() { return wbs.getStoreOutgoing(); }
    public void setStoreOutgoing(boolean b) { wbs.setStoreOutgoing(b); }
    public boolean isDeployed() { return wbs.getDeployed(); }
    public void setDeployed(boolean b) { wbs.setDeployed(b); }
    public String getImplScriptPath() { return wbs.getImplScriptPath(); }
    public String getWsdlDocPath() { return wbs.getWsdlDocPath(); }

    /** The URL the service is called at (the caller adds username and password). */
    public String getUrl() throws Exception {
        // The company code and the name are URL-encoded as UTF-8, and a null name counts as "".
        // The name "Price List" gives "wbs=Price+List".
        String code = GenSecCmpCompanyTable.getById(ctx, wbs.getCompanyId()).getCompanyCode();
        return INVOKE_URL + "?company_code=" + URLEncoder.encode(code, StandardCharsets.UTF_8)
            + "&wbs=" + URLEncoder.encode(StringUtils.checkString(wbs.getName()), StandardCharsets.UTF_8);
    }

    /** The URL of the service's WSDL document. */
    public String getWsdlUrl() throws Exception {
        // The parameter wsdl is given with no value.
        return getUrl() + "&wsdl";
    }

    public void save() throws AustinException {
        try {
            // The protocol must be a known one, and it is checked before the name.
            if (WebServiceProtocolEnum.getEnumFromDbName(wbs.getProtocol()) == null) {
                throw new AustinException("Unknown protocol " + wbs.getProtocol());
            }
            GenWbsWbsWebservice same = GenWbsWbsWebserviceTable.getByCompanyAndName(ctx, wbs.getCompanyId(), wbs.getName());
            // Names are unique within a company; the service itself may keep its name.
            if (same != null && same.getId() != wbs.getId()) throw new AustinException("A web service named " + wbs.getName() + " exists");
            if (stored) {
                GenWbsWbsWebserviceTable.update(ctx, wbs);
            } else {
                GenWbsWbsWebserviceTable.insert(ctx, wbs);
                // stored is set only after the insert succeeds, so a failed insert is tried again
                // as an insert.
                stored = true;
            }
        } catch (AustinException e) {
            // An AustinException passes unchanged; any other is wrapped with the service's name.
            throw e;
        } catch (Exception e) {
            throw new AustinException("Web service " + wbs.getName() + " could not be saved: " + e.getMessage(), e);
        }
    }

    /** Deletes the service with its transactions and documents. */
    public void delete() throws Exception {
        // Null days fetch every transaction of the service.
        GenWbsWtrTransaction[] ts = GenWbsWtrTransactionTable.getByWbsAndArrival(ctx, wbs.getCompanyId(), getId(), null, null);
        for (GenWbsWtrTransaction t : ts) {
            // A path is null when that side was not stored, so it is only deleted when set.
            if (t.getIncomingPath() != null) ctx.getDocStoreMgr().delete(t.getIncomingPath(), false);
            if (t.getOutgoingPath() != null) ctx.getDocStoreMgr().delete(t.getOutgoingPath(), false);
        }
        ctx.getDocStoreMgr().delete(getImplScriptPath(), false);
        ctx.getDocStoreMgr().delete(getWsdlDocPath(), false);
        // The row goes last, after the documents that hang off it. With stored false, a later save
        // inserts it again under the same id.
        GenWbsWbsWebserviceTable.delById(ctx, getId());
        stored = false;
    }

    /** The WSDL document of the service, or null when it has none. */
    public String getWsdl() throws Exception {
        return Connectivity.readDoc(ctx, wbs.getWsdlDocPath());
    }

    /**
     * Answers one call: runs the implementation script with the request content as "message" and
     * the HTTP request as "http_request", and keeps the call as a transaction. The protocol is SOAP
     * over HTTP: a reply that is not a SOAP envelope is put in the body of one, and a failure is
     * answered by a SOAP fault, which is thrown as an AustinException after it is kept.
     */
    public String invoke(String content, HttpServletRequest request) throws Exception {
        GenWbsWtrTransaction t = new GenWbsWtrTransaction();
        t.setId(GenTable.nextId(ctx));
        t.setCompanyId(wbs.getCompanyId());
        t.setWbsId(wbs.getId());
        t.setArrivalTime(new Date());
        // For service 57 and transaction 900 this gives "/archives/webservices/57/900", with
        // "_request" or "_response" added.
        String dir = ARCHIVE_DIR + wbs.getId() + "/" + t.getId();
        Map<String, Object> vars = new HashMap<String, Object>();
        vars.put(ScriptContextEnum.CURRENT_MESSAGE_ENUM.db, content);
        vars.put(ScriptContextEnum.HTTP_REQUEST_ENUM.db, request);
        String reply;
        AustinException failure = null;
        try {
            reply = Connectivity.runScript(ctx, getImplScriptPath(), vars);
        } catch (AustinException e) {
            failure = e;
            reply = e.getMessage();
        }
        // The reply is wrapped before it is stored, so the stored response is what the caller
        // receives.
        reply = soapReply(reply, failure != null);
        // The request and the reply are kept only when the service is set to keep them; otherwise
        // the paths stay null.
        if (getStoreIncoming()) {
            t.setIncomingPath(dir + "_request");
            Connectivity.writeDoc(ctx, t.getIncomingPath(), content);
        }
        if (getStoreOutgoing()) {
            t.setOutgoingPath(dir + "_response");
            Connectivity.writeDoc(ctx, t.getOutgoingPath(), reply);
        }
        GenWbsWtrTransactionTable.insert(ctx, t);
        // The fault envelope becomes the exception's message, thrown only after the transaction is
        // kept.
        if (failure != null) throw new AustinException(reply, failure);
        return reply;
    }

    private static String soapReply(String reply, boolean fault) {
        // A successful reply containing ":Envelope" anywhere, with any prefix, is passed on as it
        // is.
        if (!fault && reply.contains(":Envelope")) return reply;
        // A fault's text is escaped so that it stays text inside the XML. A successful reply goes
        // into the body unescaped, as XML.
        String body = fault ? "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
            + StringUtils.escapeForHTML(reply) + "</faultstring></soapenv:Fault>" : reply;
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
            + body + "</soapenv:Body></soapenv:Envelope>";
    }
}
