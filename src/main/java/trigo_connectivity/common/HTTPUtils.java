package trigo_connectivity.common;

import austin.context.AustinContext;
import austin.error.AustinException;
import austin.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

import trigo_connectivity.interfaces.IMsgQueue;

/**
 * The connectivity layer's HTTP side: a message posted to /selletec/invoke_queue.jsp goes to the
 * queue named by "queue" (of type "message_type") or to the web service named by "wbs" ("wsdl"
 * asks for its WSDL instead). The message is the "message" parameter, or else the request body.
 * The caller is the user logged in to the session, or the user given by "username", "password"
 * and "company_code". The answer is the queue's acknowledgement or the service's reply.
 */
public class HTTPUtils {

    public static void handleIncomingHTTPMessage(HttpServletRequest request, HttpServletResponse response, JspWriter out)
            throws Exception {
        // Drops whatever the page had buffered, so the reply is the only output.
        out.clearBuffer();
        AustinContext ctx = sessionContext(request);
        int status = HttpServletResponse.SC_OK;
        String type = "text/plain";
        String reply;
        try {
            String username = request.getParameter("username");
            // The credentials in the request are tried only when the session is not already logged
            // in.
            if (!ctx.getSecurityContext().isValid() && username != null) {
                ctx.getSecurityContext().validate(username, StringUtils.checkString(request.getParameter("password")),
                    StringUtils.checkString(request.getParameter("company_code")));
            }
            String queueName = request.getParameter("queue");
            String wbsName = request.getParameter("wbs");
            // Checked before any queue or web service is looked up.
            if (!ctx.getSecurityContext().isValid()) {
                status = HttpServletResponse.SC_UNAUTHORIZED;
                reply = "Not authorized: log in, or give username, password and company_code";
            } else if (queueName != null) {
                IMsgQueue queue = ctx.getQueueMgr().getMsgQueueByName(queueName);
                if (queue == null) {
                    status = HttpServletResponse.SC_NOT_FOUND;
                    reply = "No queue " + queueName;
                } else {
                    String msgType = StringUtils.checkString(request.getParameter("message_type"), QueueManager.DEFAULT_MESSAGE_TYPE);
                    reply = ctx.getQueueMgr().receiveMessage(queue, msgType, content(request), request);
                }
            } else if (wbsName != null) {
                WebService ws = WebService.getWebServiceByName(ctx, wbsName);
                // XML for a service's WSDL or reply. The not-found answer switches back to plain
                // text.
                type = "text/xml";
                if (ws == null || !ws.isDeployed()) {
                    status = HttpServletResponse.SC_NOT_FOUND;
                    type = "text/plain";
                    reply = "No deployed web service " + wbsName;
                } else if (request.getParameter("wsdl") != null) {
                    reply = StringUtils.checkString(ws.getWsdl());
                } else {
                    reply = ws.invoke(content(request), request);
                }
            } else {
                status = HttpServletResponse.SC_BAD_REQUEST;
                reply = "Name a queue (queue=...) or a web service (wbs=...)";
            }
        } catch (AustinException e) {
            status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
            reply = e.getMessage();
        } finally {
            // Runs on every path, including exceptions that are not caught here.
            ctx.getDBContext().cleanUp();
        }
        response.setStatus(status);
        response.setContentType(type + "; charset=UTF-8");
        out.write(reply);
    }

    /** The session's context when its user is logged in, else a new one. */
    private static AustinContext sessionContext(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        AustinContext ctx = session == null ? null : (AustinContext) session.getAttribute("ctx");
        // A session context whose user is not logged in is not reused.
        return ctx != null && ctx.getSecurityContext().isValid() ? ctx : new AustinContext();
    }

    private static String content(HttpServletRequest request) throws IOException {
        // The message parameter wins over the request body.
        String message = request.getParameter("message");
        if (message != null) return message;
        StringBuffer b = new StringBuffer();
        BufferedReader r = request.getReader();
        char[] buf = new char[4096];
        // Reads until read returns -1 at the end of the body.
        for (int n; (n = r.read(buf)) > 0; ) b.append(buf, 0, n);
        return b.toString();
    }
}
