/*
 * Renders an HTML preview of one actionable entry for a signed-in user. The request handler makes
 * sure a session-scoped context exists. It forwards to the login page when the context's security
 * check fails, and to the no-privilege page when the user lacks view access or the page is
 * restricted. It then loads the actionable named by the actionable_id parameter and the message it
 * references, both for the user's company. It runs the renderer script from the document store,
 * passing those values and the page writer in a context map. After that, a finally block commits
 * or rolls back the database context, and any forward URL stored in the GUI context is followed
 * last.
 */
package alerts;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.DirectoriesEnum;
import austin.enum_.gen.DocAttrsEnum;
import austin.enum_.gen.ScriptContextEnum;
import austin.gendb.GenEvtActActionables;
import austin.gendb.GenEvtActActionablesTable;
import austin.gendb.GenQueMsgMessage;
import austin.gendb.GenQueMsgMessageTable;
import austin.interpreter.engine.Script;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_connectivity.common.Message;

import trigo_docstore.interfaces.IDoc;

// 1. Entitlements + read the requested actionable + its message.
// 2. Run the uccNetActionableRenderer doc and emit rendered HTML.

public class actionable_entry_preview extends HttpJspBase {
    /**
     * Page identifier used for every per-page lookup on the context: URL, page id, view-access
     * check, restricted flag and current submenu.
     */
    static int subMenu = ResourceList.PAGE_OBJ_ACTIONABLE_ENTRY_PREVIEW;

    public actionable_entry_preview() {
    }

    private boolean _jspx_inited = false;

    /**
     * Synchronized so concurrent first requests see the flag set only once; it does no other
     * initialisation.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException, ServletException {
        JspFactory factory = null;
        PageContext factoryPageContext = null;
        JspWriter writer = null;
        actionable_entry_preview thisPage = this;

        try {
            _jspx_init();
            factory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Requests a session, an 8192-character buffer and auto-flush; the later
            // writer.clear() calls before a forward depend on that buffer not having been flushed
            // yet.
            factoryPageContext = factory.getPageContext(this, request, response, "", true, 8192, true);
            factoryPageContext.getServletContext();
            factoryPageContext.getServletConfig();
            HttpSession session = factoryPageContext.getSession();
            writer = factoryPageContext.getOut();

            writer.write("\n");
            writer.write("\n");
            writer.write("\n");
            writer.write("\n");
            writer.write("\n\n");
            writer.write("\n");
            writer.write("\n");
            writer.write("\n\n");
            writer.write("\n");
            writer.write("\n\n");
            writer.write("\n\n");
            writer.write("\n");
            writer.write("\n");
            writer.write("\n");
            writer.write("\n");
            writer.write("\n");
            writer.write("\n");
            writer.write("\n");
            writer.write("\n");
            writer.write("\n");
            writer.write("\n");
            writer.write("\n");
            // These three headers ask browsers and proxies not to cache, so each view fetches a
            // fresh preview.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            writer.write("\n\n");
            writer.write("\n\n");
            // Overrides the ISO-8859-1 content type set above with the application's configured
            // charset.
            response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);
            writer.write("\n");
            AustinContext mycontext = null;
            boolean _jspx_th_austin_useBean_ctx_1 = false;
            // Locking the session makes the read-then-create atomic, so two concurrent requests in
            // one session end up sharing a single context.
            synchronized (session) {
                mycontext = (austin.context.AustinContext) factoryPageContext.getAttribute("ctx",
                        PageContext.SESSION_SCOPE);
                if (mycontext == null) {
                    _jspx_th_austin_useBean_ctx_1 = true;
                    try {
                        mycontext = (austin.context.AustinContext) Beans.instantiate(
                                this.getClass().getClassLoader(), "austin.context.AustinContext");
                    } catch (Exception e) {
                        // A creation failure surfaces as a ServletException, which the outer catch
                        // passes to handlePageException.
                        throw new ServletException(" Cannot create bean of class " +
                                "austin.context.AustinContext", e);
                    }
                    factoryPageContext.setAttribute("ctx", mycontext, PageContext.SESSION_SCOPE);
                }
            }
            writer.write("\n");
            // When the security context is not valid, the current URI is validated and stored as
            // the forward URL so login can return here. The buffer is cleared so only the login
            // page is sent. This return comes before the try below, so its DB cleanup and thread
            // unregistering do not run on this path.
            if (!((austin.security.interfaces.ISecurityAuthenticationHandler) mycontext.getSecurityContext()).isValid()) {
                HttpServletRequest substitutedRequest = new FuzaoRequest(request);
                java.lang.String thisurl = mycontext.getGUIContext().validateGotoURL(substitutedRequest.getRequestURI());
                mycontext.getGUIContext().setJSPForwardURL(thisurl);
                writer.write("\n");
                writer.clear();
                factoryPageContext.forward(Tools.getURL(mycontext, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }
            try {
                // Thread registration and the perf log's begin are paired with unregisterThread
                // and the perf end and dump in the finally block further down.
                austin.util.FuzaoThread.registerJSP(mycontext.getPageURL(subMenu));
                ServletRequest tmp_request = new FuzaoRequest(request);
                mycontext.getPerfLog().reset();
                mycontext.getPerfLog().begin("Page::" + mycontext.getPageURL(subMenu));
                boolean msgAccess = false;
                boolean isAustinOnly = false;
                // msgAccess becomes true only when the user lacks the "<pageId>__view" action and
                // the page is none of the listed exempt pages.
                if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
                        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
                        !((austin.security.interfaces.ISecurityAccessHandler) mycontext.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(mycontext.getPageId(subMenu) + "__view")) &&
                        (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
                        (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
                        (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
                        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT))
                    msgAccess = true;
                // Restricted pages are refused to users for whom isAustin() is false.
                isAustinOnly = mycontext.getPageAustinOnlyFlag(subMenu) && !mycontext.isAustin();
                // Page ids starting with HELP_ are never refused: for "HELP_X", indexOf returns 0
                // and the condition fails. Because this return sits inside the try, the finally
                // cleanup still runs.
                if ((msgAccess || isAustinOnly)
                        && mycontext.getPageId(subMenu).indexOf("HELP_") != 0) {
                    mycontext.setValid(false);
                    writer.clear();
                    factoryPageContext.forward(Tools.getURL(mycontext, ResourceList.PAGE_OBJ_NO_PRIVILEGE) + "");
                    return;
                }
                mycontext.getGUIContext().setCurrentSubMenu(subMenu);
                int theCompanyId = mycontext.getCompanyId();
                writer.write("\n\n");
                writer.write("\n");
                writer.write("\n\n");
                writer.write("\n\n");

                // -1 is the fallback handed to checkInt when the parameter is absent or not an
                // int; it is then looked up like any other id.
                int actionableId = StringUtils.checkInt(tmp_request.getParameter("actionable_id"), -1);
                int cid = mycontext.getCompanyId();

                // The renderer document's key is the trigger-scripts directory prefix followed by
                // the document name.
                String renderDocKey = DirectoriesEnum.TRIGGER_SCRIPTS_DIR_ENUM.str + "uccNetActionableRenderer";

                try {
                    // If the lookup yields null, the next line throws and the catch below writes
                    // an error block instead of a preview.
                    GenEvtActActionables actionable = GenEvtActActionablesTable.getById(mycontext, cid, actionableId);
                    GenQueMsgMessage message = GenQueMsgMessageTable.getByCompanyAndId(mycontext, cid, actionable.getDescSubId());
                    IDoc renderDoc = mycontext.getDocStoreMgr().get(renderDocKey);
                    // A missing renderer document or a null script renders nothing and reports no
                    // error.
                    if (renderDoc != null) {
                        // JSP-like parsing is chosen only when the attribute is exactly the string
                        // "true".
                        boolean isJsp = "true".equals(renderDoc.getAttribute(DocAttrsEnum.ATTR_JSPLIKE_ENUM.toString(mycontext)));
                        Script script = austin.interpreter.engine.Script.getScript(mycontext, renderDoc.getContentReader(), isJsp);
                        if (script != null) {
                            // Variables visible to the script: the context, error and warning
                            // writers (both System-err based), three actionable fields under plain
                            // string keys, and the referenced message wrapped as a Message.
                            java.util.HashMap contexts = new java.util.HashMap();
                            contexts.put(ScriptContextEnum.CTX_ENUM.db, mycontext);
                            contexts.put(ScriptContextEnum.ERR_ENUM.db, austin.util.Const.SYSTEM_ERR_PW);
                            contexts.put(ScriptContextEnum.WRN_ENUM.db, austin.util.Const.SYSTEM_ERR_PW);
                            contexts.put("actionableType", actionable.getEventGroupName());
                            contexts.put("actionableTopic", actionable.getEventName());
                            contexts.put("comment", actionable.getText());
                            contexts.put(ScriptContextEnum.CURRENT_MESSAGE_ENUM.db, new Message(mycontext, message));
                            // The auto-flushing PrintWriter wraps the page writer, so script
                            // output lands in the page buffer in order with the surrounding
                            // markup.
                            contexts.put(ScriptContextEnum.OUT_ENUM.db, new PrintWriter(writer, true));
                            script.run(mycontext, "Entry Preview Script", contexts);
                        }
                    }
                } catch (Exception ee) {
                    writer.println(UtilBean.showError(mycontext,
                            "Error in rendering a preview of the entry", ee));
                }

                writer.write("\n\n");
                writer.write("\n");
                writer.write("\n");
                writer.write("\n");
                writer.write("\n");
                writer.write("\n");
                writer.write("\n");
                writer.write("\n");
                writer.write("\n\n");
                writer.write("\n");
            } catch (Throwable e1) {
                String msg = "<script language=\"JavaScript\">\n" +
                        "top.document.location.href = \"" + Tools.getURL(mycontext, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                        "</script>\n";
                try {
                    if (!(e1 instanceof austin.error.AustinException)) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", e1);
                    }
                    java.lang.String exception_visible = austin.util.Configuration.getValue("exception_visible", "");
                    if ("true".equals(exception_visible) && mycontext.isAustin()) {
                        java.io.CharArrayWriter cw = new java.io.CharArrayWriter(1000);
                        java.io.PrintWriter pw = new java.io.PrintWriter(cw);
                        e1.printStackTrace(pw);
                        msg = UtilBean.showError(mycontext, cw.toString());
                        pw.close();
                    }
                } catch (Throwable t1) {
                } finally {
                    writer.println(msg);
                }
            } finally {
                // Order matters: the page's DB work is cleaned up first, then the perf dump runs
                // between useTransaction and commit, so anything it writes through the DB context
                // falls in that transaction. A failure rolls it back, and cleanUp runs on both
                // paths.
                try {
                    mycontext.getDBContext().cleanUp();
                    mycontext.getPerfLog().end("Page::" + mycontext.getPageURL(subMenu));
                    mycontext.getDBContext().useTransaction();
                    mycontext.getPerfLog().dump();
                    mycontext.getDBContext().commit();
                } catch (Throwable t1) {
                    mycontext.getDBContext().rollback();
                    t1.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", t1);
                } finally {
                    mycontext.getDBContext().cleanUp();
                }
                // Runs on every exit from the try above, including the no-privilege return.
                austin.util.FuzaoThread.unregisterThread();
            }
            // A forward URL stored in the GUI context during the request is followed after
            // cleanup. Map entries become a query string: {a=1, b=2} gives "?a=1&b=2", in the
            // map's iteration order.
            if ((null != mycontext) && (null != mycontext.getGUIContext()) && mycontext.getGUIContext().isJSPForwardSet()) {
                StringBuffer urlParams = new StringBuffer("");
                java.util.HashMap paramsMap = mycontext.getGUIContext().getJSPForwardParams();
                if ((null != paramsMap) && paramsMap.size() > 0) {
                    int i = 0;
                    for (java.util.Iterator it = paramsMap.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry ent = (Map.Entry) it.next();
                        java.lang.String key = (java.lang.String) ent.getKey();
                        java.lang.String value = (java.lang.String) ent.getValue();
                        if (i == 0) {
                            urlParams.append("?" + key + "=" + value + "");
                        } else {
                            urlParams.append("&" + key + "=" + value + "");
                        }
                        i++;
                    }
                }
                writer.clear();
                factoryPageContext.forward(mycontext.getGUIContext().getJSPForwardURL() + urlParams.toString());
                return;
            }
            writer.write("\n");
            writer.write("\n");
            writer.write("\n");
        } catch (Exception ex) {
            // Any output buffered so far is discarded before the page-exception handling takes
            // over.
            if (writer != null && writer.getBufferSize() != 0)
                writer.clearBuffer();
            if (factoryPageContext != null) factoryPageContext.handlePageException(ex);
        } catch (java.lang.Error er) {
            // Errors are rethrown unchanged; any other non-Exception throwable is wrapped in a
            // ServletException.
            throw er;
        } catch (java.lang.Throwable th) {
            throw new ServletException(th);
        } finally {
            // Runs on every path: it flushes the buffered output and returns the page context to
            // the factory.
            if (writer instanceof JspWriterImpl) ((JspWriterImpl) writer).flush();
            if (factory != null) factory.releasePageContext(factoryPageContext);
        }
    }
}
