/*
 * Serves the system-administration help page: each request gets or creates the session's
 * AustinContext, forwards users who are not signed in to the login page, checks page privileges,
 * then writes a fixed title bar and help text. A performance log wraps the page body. A finally
 * block ends it, dumps it and commits inside a database transaction, so this runs whether the body
 * succeeds or fails. Errors while writing the body become a script that sends the browser to a
 * static error page, or a stack-trace view when configuration allows. After cleanup, a forward URL
 * recorded in the GUI context, with its parameters, replaces the page output.
 */
package help.admin;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.help.HelpTools;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

public class admin_help extends HttpJspBase {

    public admin_help() {
    }
    /**
     * Help-page id that the context uses to look up this page's id, URL, privilege flags and
     * performance-log label. It is static, so every instance and request reads the same value.
     */
    static int subMenu = ResourceList.HELP_SYSTEM_ADMIN;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/admin/admin_help.jsp#1 $";
    static final String cvsTagName = "$Name$";
    private boolean _jspx_inited = false;

    /**
     * Synchronized so that concurrent first requests set the flag only once; the method does no
     * other initialisation.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Every path, including the early returns for login and forward, passes through the outer
     * finally, which releases the page context obtained from the factory.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // The 8192-char buffer with autoflush lets the later out.clear() calls discard output
            // before a forward, but only while nothing has yet been flushed to the client.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n\n");
            out.write("\n");
            out.write("\n\n\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            out.write("\n");
            // Together the three headers make both HTTP/1.0 and HTTP/1.1 clients refetch the page,
            // since its output depends on the session's sign-in state.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            // Replaces the content type set at the top; this is allowed because nothing has been
            // flushed yet, so the charset from Const is the one sent.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

            out.write("\n");
            AustinContext ctx = null;
            boolean ctxIsNew = false;
            // Locking the session stops two concurrent requests of one session from each creating
            // and storing a separate context.
            synchronized (session) {
                ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
                if (ctx == null) {
                    ctxIsNew = true;
                    try {
                        ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
                    } catch (Exception ex) {
                        // The outer catch receives this exception and hands it to
                        // handlePageException.
                        throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", ex);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }

            out.write("\n");
            // not signed in: remember the requested page and forward to the login page
            if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
                FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
                String aolRequestUri = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
                ctx.getGUIContext().setJSPForwardURL(aolRequestUri);

                out.write("\n");
                // Clears the buffered blank lines so the login page starts with empty output. The
                // return comes before the perf-log try is entered, so that try's cleanup does not
                // run, but the outer finally still releases the page context.
                out.clear();
                pageContext.forward("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }
            try {
                // Paired with FuzaoThread.unregisterThread() at the end of the cleanup finally, so
                // the registration lasts exactly as long as the page body.
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                new FuzaoRequest(request);
                ctx.getPerfLog().reset();
                // The label passed to begin is built the same way as the one passed to end in the
                // finally, so begin and end refer to the same entry.
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
                // True only when the page is none of the listed exempt pages and the security
                // context denies the object action named by the page id followed by __view.
                boolean noViewAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                    !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                        ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
                    subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
                    subMenu != ResourceList.PAGE_OBJ_RENDERER &&
                    subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                    !(subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);
                // True for a page flagged Austin-only when the current context is not Austin.
                boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
                // help pages stay reachable even without page privileges
                if ((noViewAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                    ctx.setValid(false);
                }

                ctx.getGUIContext().setCurrentSubMenu(subMenu);
                ctx.getCompanyId();

                out.write("\n\n");
                out.write("\n");
                out.write("\n");
                // Writes the client-side search helpers and the grey title table as static markup.
                out.write(
"<script>\n" +
"// check if string has a space in it!\n" +
"// returns true if sText is a valid string\n" +
"function isStringValid(sText) {\n" +
"\tif (sText == null || sText == \"\")\n" +
"        return false;\n" +
"\n" +
"    //    for (var i=0; i<sText.length; i++) {\n" +
"    //        var c = sText.charAt(i);\n" +
"    //        if (c == '')\n" +
"    //            return false;\n" +
"    //    }\n" +
"    return true;\n" +
"}\n" +
"\n" +
"function search_text() {\n" +
"    var f = document.search_form;\n" +
"    var text = f.input_text.value;\n" +
"    if (isStringValid(text)) {\n" +
"        f.input_text.value = text.toUpperCase();\n" +
"        f.submit();\n" +
"    }\n" +
"    else {\n" +
"        alert(\"Please provide a keyword to perform a search\");;\n" +
"    }\n" +
"    return false;\n" +
"\n" +
"}\n" +
"</script>\n" +
"\n" +
"      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n" +
"        <tr>\n" +
"          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n" +
"            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n" +
"              <tr>\n" +
"\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n" +
"                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n" +
"                <td>\n" +
"<!--\n" +
"                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n" +
"                  <tr>\n" +
"                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n" +
"                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n" +
"                    <td valign='middle' width='10' nowrap>\n" +
"                        <form name='search_form' method=post action='");
                out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
                out.write("'>\n" +
"                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n" +
"                    </td>\n" +
"                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n" +
"\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n" +
"                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n" +
"                  </tr>\n" +
"                </table>\n" +
"\n" +
"-->\n" +
"                </td>\n" +
"              </tr>\n" +
"            </table>\n" +
"<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n" +
"          </td>\n" +
"        </tr>\n" +
"      </table>\n" +
"<br>");
                // The help text is static and does not depend on the context or the user.
                out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br><br>\nAdministration of Vantoro can be performed in the Management module. From creating and\nmanaging users to browsing the Document Store, the rightmost tab provides everything\na company admin needs to be able to support its users.\n<br>\n<br>\nThe module is composed of 8 sub-components.\n<br>\n<br>\n<b>Users </b><br>\nAllows to create, maintain and remove or disable users and roles.\n<br>\n<br>\n<b>Alerts</b>\n<br>\nProvides the tools to create, set up, search for and assign alerts.\n<br>\n<br>\n<b>Scheduler</b><br>\nOffers a unified view of all schedules within Vantoro. Also allows to set up new\nschedules.\n<br>\n<br>\n<b>Lookup Tables</b><br>\nExtends the content management capabilities of Vantoro by offering search and replace\nfunctionality.\n<br>\n<br>\n<b>Distributions</b><br>\nManages how files are transferred out of Vantoro, either by email, FTP or any other\nsupported transport mean.\n<br>\n<br>\n<b>Search Audit Logs</b><br>\nGives quick access to all audit logs.\n<br>\n<br>\n<b>Document Store</b><br>\nStores every file going in or out of Vantoro, and makes them available for viewing.\n<br>\n<br>\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n\n\n\n            <p>&nbsp;</p>\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n");
                out.write("\n\n");
                out.write("\n");
            } catch (Throwable ___exception) {
                // Default error output: a script that moves the top window to the static error
                // page, used unless the stack-trace view below replaces it.
                String aolExceptionPage = "<script language=\"JavaScript\">\n" +
                    "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                    "</script>\n";

                try {
                    // AustinException is left unlogged here; any other throwable is logged under
                    // jsp.footer with its stack trace.
                    if (!(___exception instanceof AustinException)) {
                        Logger.getLogger("jsp.footer").error("Not an AustinException", ___exception);
                    }
                    // The stack trace is shown only when exception_visible is exactly "true" and
                    // the context is Austin; calling equals on the constant also copes with a null
                    // value.
                    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                        CharArrayWriter cw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(cw);
                        // Writes the trace into the in-memory writer, which grows past its initial
                        // 1000 chars as needed, so it can be passed to showError as one string.
                        ___exception.printStackTrace(pw);
                        aolExceptionPage = UtilBean.showError(ctx, cw.toString());
                        pw.close();
                    }
                } catch (Throwable problem) {
                } finally {
                    // Printed in finally so the browser gets some output even when logging or
                    // formatting the trace throws; the empty catch above swallows those failures.
                    out.println(aolExceptionPage);
                }
            } finally {
                try {
                    // The first cleanUp clears database state left by the page body before the
                    // perf log opens its own transaction.
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                    ctx.getDBContext().useTransaction();
                    // The dump runs between useTransaction and commit, so whatever it does with
                    // the database is committed together, and a failure anywhere in these steps
                    // leads to rollback.
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                } catch (Throwable problem2) {
                    // Rolls back the transaction and logs the failure, so the problem does not
                    // reach the caller and the page output stands.
                    ctx.getDBContext().rollback();
                    problem2.printStackTrace();
                    Logger.getLogger("jsp.footer").error("Performance: rollback", problem2);
                } finally {
                    // Runs after both commit and rollback, so the database context is always
                    // cleaned before the thread is unregistered.
                    ctx.getDBContext().cleanUp();
                }
                FuzaoThread.unregisterThread();
            }
            // A forward URL set during the request takes over the response, so the help output
            // written above is discarded.
            if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
                String queryString = "";
                StringBuffer queryStringBuffer = new StringBuffer(queryString);
                HashMap fwdParams = ctx.getGUIContext().getJSPForwardParams();
                // Builds the query string by prefixing the first pair with ? and later pairs with
                // &. For example, entries a=1 and b=2 give ?a=1&b=2, in the HashMap's iteration
                // order. When there are no parameters, the URL is used as it is.
                if (null != fwdParams && fwdParams.size() > 0) {
                    Set fwdParamsSet = fwdParams.entrySet();
                    Iterator itr = fwdParamsSet.iterator();
                    int count = 0;
                    while (itr.hasNext()) {
                        Map.Entry e = (Map.Entry) itr.next();
                        String key = (String) e.getKey();
                        String value = (String) e.getValue();
                        if (count == 0) {
                            queryString = "?" + key + "=" + value + "";
                            queryStringBuffer.append(queryString);
                        } else {
                            queryString = "&" + key + "=" + value + "";
                            queryStringBuffer.append(queryString);
                        }
                        count++;
                    }
                }
                // clear() throws if part of the buffer was already flushed, so the forward works
                // only while the page output still fits in the 8192-char buffer.
                out.clear();
                pageContext.forward("" + ctx.getGUIContext().getJSPForwardURL() + queryStringBuffer.toString() + "");
                return;
            }

            out.write("\n");
            out.write("\n");
            out.write("\n");
        } catch (Exception ex) {
            // Drops any partial page output before handlePageException produces the error
            // response.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) {
                pageContext.handlePageException(ex);
            }
        } catch (Error err) {
            // Errors pass through unchanged instead of being wrapped.
            throw err;
        } catch (Throwable t) {
            // Any other throwable is wrapped in a ServletException so it fits the method's throws
            // clause.
            throw new ServletException(t);
        } finally {
            // Pushes any remaining buffered output to the response on every path.
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl) out).flush();
            }
            if (_jspxFactory != null) {
                // Returns the page context to the factory; it is skipped only when getting the
                // factory itself failed.
                _jspxFactory.releasePageContext(pageContext);
            }
        }
    }
}
