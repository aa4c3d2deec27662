/*
 * Serves a static help page explaining how feeds are fetched into the Document Store and then
 * uploaded into a catalog from the Aggregation Console. _jspService first finds or creates the
 * session's AustinContext, then forwards to the login page when the security context is not valid.
 * Otherwise it registers the thread, starts a perf log entry and runs a page access check before
 * writing the help HTML. Errors in the body become a redirect script or a stack trace, and a
 * finally block always closes the perf log, commits or rolls back the DB context and unregisters
 * the thread. Last, it forwards to any URL the GUI context asked for.
 */
package help.aggregation;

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

public class fetch_aggregation_help extends HttpJspBase {


    /**
     * Page key for this help page; the same value yields the page URL, the page id for the access
     * check, the perf log label and the current sub menu.
     */
    static int subMenu  = ResourceList.HELP_SYSTEM_FEED_FETCH;
    static final String cvsHeader =
	    "$Header: //depot/dev/release/4_2_0/main/public_html/help/aggregation/fetch_aggregation_help.jsp#1 $";
    static final String cvsTagName = "$Name$";


    /**
     * One-time flag set by _jspx_init; nothing else reads it.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so that concurrent first requests set the flag only once; it does no other
     * setup.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	      throws IOException, ServletException {

	    // Declared outside the try so the outer catch and finally can test them for null when
	    // setup fails early.
	    JspFactory _jspxFactory = null;
	    PageContext pageContext = null;
	    JspWriter out = null;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a session (true), an 8192 character output buffer and auto-flush; the later
            // out.clear() before a forward relies on that buffer not having been flushed yet.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            HttpSession session = pageContext.getSession();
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
            // The three no-cache headers make browsers fetch the page again, since its result
            // depends on the session's login state.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n");
            out.write("\n\n");
            // Content type is set again with the charset from Const.CHARSET_VALUE; only buffered
            // whitespace has been written before this point.
            response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
            out.write("\n");

            AustinContext ctx = null;

            // Locking the session means two parallel requests of one new session create and store
            // a single AustinContext instead of each making its own.
            synchronized( session ) {
                ctx = (AustinContext)pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE );
                if (ctx  ==  null) {
                    try {
                        // Creates the context through java.beans.Beans with this class's loader;
                        // any failure is wrapped in a ServletException that names the bean class.
                        ctx = (AustinContext)Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
                    } catch (Exception ex) {
                        throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", ex);
                    }
                    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");
            // Unauthenticated users are sent to the login page, and the requested URI is saved
            // first so the login flow can return to it.
            if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
                // redirect to login
                HttpServletRequest wrapped_request = new FuzaoRequest( request );
                String uri = ctx.getGUIContext().validateGotoURL( wrapped_request.getRequestURI());
                // Pass in the URI that the user originally requested.
                ctx.getGUIContext().setJSPForwardURL( uri);
                out.write("\n");
                // Clears the buffered output so the forward starts from an empty response;
                // returning here skips the thread registration and the DB clean-up below.
                out.clear();
                pageContext.forward(Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
                return;
            }

            // Everything from here to the matching finally runs with the thread registered, so the
            // finally always unregisters it, even when the page body throws.
            try {
                // Register the thread with FuzaoThread
                FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
                new FuzaoRequest( request );
                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
                // security check
                boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                        && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess
                            (ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                        && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                        && subMenu != ResourceList.PAGE_OBJ_RENDERER
                        && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                        && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
                // Pages flagged as austin-only are refused when ctx.isAustin() is false.
                boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
                // help pages stay valid even without access
                if ((noAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                    ctx.setValid(false);
                }
                // Records this page as the current sub menu in the GUI context, which other GUI
                // code reads.
                ctx.getGUIContext().setCurrentSubMenu( subMenu );
                ctx.getCompanyId();
                out.write("\n\n");
                out.write("\n");
                out.write("\n");
                // Writes the help header and search script; the search form markup sits inside an
                // HTML comment, so browsers don't show it, although its action URL is still
                // computed.
                out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
                // The search form's action comes from HelpTools for the help search page instead
                // of being a fixed path.
                out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
                out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
                // The body text is fixed HTML; it takes no request data.
                out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>How to import a file into Trigo?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\nOn the Aggregation Console, there are two Go! buttons for each feed.  In order to actually use a feed,\nit is necessary to load a file to Trigo. To do this, click on the first Go! button in the Fetch column\nof the appropriate feed. Since the feed created in our example specified a data source available through\nthe browser, this will get to a screen where a file must be selected. Once the file has been fetched, it\nis placed into the Document Store.  The Document Store is a repository for all files and data that are moved\ninto or out of Trigo.  Before anything is actually uploaded to or downloaded from Trigo, it must first go\nthrough the Document Store. This provides the user with an opportunity to preview all files before they are\nactually uploaded into Trigo or before they are sent out to marketplaces.  The Document Store also saves a\ncopy of each of these files, so that they can be uploaded or downloaded after changes have been made to\nsource of the files' data has been modified. The concept of Document Store is explained in more details\nin the Management section.\n<br>\n<br>\nThe second of the two Go! buttons on the Aggregation Console will upload the fetched document from the document\nstore into the specified catalog.  Using the drop-down menu to the left of the Go! button that fetches files,\nthe user can select any previously fetched files for upload.  This will produce a summary page describing warnings\nand errors that occurred during import, if any. The content of the file is now available in the catalog.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
            }
            catch ( Throwable ex ) {
                // Default error output is a script that moves the top window to the static error
                // page URL.
                String bean_scr = "<script language=\"JavaScript\">\ntop.document.location.href = \"" +
                     Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
                     + "</script>\n";
                try {
                    // Only exceptions that are not AustinException get logged here under
                    // "jsp.footer".
                    if (!(ex instanceof AustinException)) {
                        Logger panic = Logger.getLogger("jsp.footer");
                        panic.error("Not an AustinException", ex);
                    }
                    // The stack trace replaces the redirect only when the exception_visible
                    // setting equals "true" and ctx.isAustin() holds; a missing setting falls back
                    // to "" and keeps the redirect.
                    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                        CharArrayWriter stracktrace_writer = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(stracktrace_writer);
                        ex.printStackTrace(pw);
                        bean_scr = UtilBean.showError( ctx, stracktrace_writer.toString());
                        pw.close();
                    }
                }
                catch ( Throwable ignore_ ) {}
                finally {
                    out.println( bean_scr );
                }
            }
            finally {
                // Order matters: the perf log entry is ended before dump, and dump runs inside the
                // transaction begun by useTransaction so that commit stores it.
                try {
                    ctx.getDBContext().cleanUp();
                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                    ctx.getDBContext().useTransaction();
                    ctx.getPerfLog().dump();
                    ctx.getDBContext().commit();
                }
                catch (Throwable ex) {
                    // A failure anywhere in the perf log sequence rolls back the DB context and is
                    // logged instead of reaching the user.
                    ctx.getDBContext().rollback();
                    ex.printStackTrace();
                    Logger panic = Logger.getLogger("jsp.footer");
                    panic.error("Performance: rollback", ex);
                }
                finally {
                    // cleanUp runs whether commit or rollback happened, leaving the DB context
                    // released before the thread is unregistered.
                    ctx.getDBContext().cleanUp();
                }
                // Unregisters the thread registered at the start of the inner try, on both success
                // and error paths.
                FuzaoThread.unregisterThread();
            }

            // Without a forward request from the GUI context the page just ends with its buffered
            // output.
            if (ctx == null || ctx.getGUIContext() == null || !ctx.getGUIContext().isJSPForwardSet()) {
                out.write("\n");
                out.write("\n");
                out.write("\n");
            } else {
                // Builds a query string from the forward parameters; for the map {a=1, b=2}
                // iterated in that order the result is "?a=1&b=2", and HashMap decides the order.
                StringBuffer sb = new StringBuffer("");

                HashMap hm = ctx.getGUIContext().getJSPForwardParams();
                if (null != hm && hm.size() > 0) {
                    Iterator iter = hm.entrySet().iterator();
                    int i = 0;
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String key = (String)entry.getKey();
                        String val = (String)entry.getValue();
                        // The first pair gets "?" and every later pair gets "&"; keys and values
                        // are appended as they are, with no URL encoding.
                        if (0 == i)
                            sb.append("?" + key + "=" + val + "");
                        else
                            sb.append("&" + key + "=" + val + "");
                        i++;
                    }
                }
                // Discards the page output already buffered so the forward target writes the whole
                // response.
                out.clear();
                pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sb.toString());
            }
        } catch (Exception ex) {
            // Clears buffered output before the container's error handling, which happens only
            // when the writer has a buffer.
            if (out != null && out.getBufferSize() != 0) {
                out.clearBuffer();
            }
            if (pageContext != null) {
                pageContext.handlePageException(ex);
            }
        } catch (Error err) {
            // Errors pass through unchanged; any other non-Exception Throwable is wrapped in a
            // ServletException.
            throw err;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // Flushes remaining output and returns the page context to the factory on every path,
            // including the login forward's early return.
            if (out instanceof JspWriterImpl)
                ((JspWriterImpl)out).flush();
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(pageContext);
        }
    }
}
