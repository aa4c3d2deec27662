/*
 * Serves a fixed help page about creating a file specification, written as a Jasper HttpJspBase
 * servlet. A request first gets or creates a session-scoped context bean stored under "ctx". If
 * that context's security state is not valid, the request is forwarded to the login page.
 * Otherwise the page body is written between performance-log begin and end calls, after a
 * view-access check. A failure while writing the body is replaced by a script that sends the top
 * window to the static error page. The inner finally block then ends timing, commits the
 * performance dump and cleans up database work, and any forward recorded in the GUI context is
 * followed last.
 */
package help.aggregation;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.help.HelpTools;
import austin.locale.ResourceList;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;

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

public class file_spec_creating_aggregation_help extends HttpJspBase {
    /**
     * Resource id of this help page; it keys the page URL, page id and page flag lookups on the
     * context and is set as the current submenu.
     */
    static int subMenu = ResourceList.HELP_SYSTEM_FILE_SPEC_CREATE;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/aggregation/file_spec_creating_aggregation_help.jsp#1 $";
    static final String cvsTagName = "$Name$";

    public file_spec_creating_aggregation_help( ) {
    }

    private boolean _jspx_inited = false;

    /**
     * Sets the flag only on the first call; synchronized so concurrent first requests do not race
     * on it, and no other setup is done.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }

    /**
     * Steps run in a fixed order: page context, headers, context bean, login check, body with
     * error fallback, cleanup, then an optional forward. The outer catch blocks sort failures:
     * Exceptions go to handlePageException, Errors are rethrown as they are, and any other
     * Throwable is wrapped.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

        JspFactory _jspxFactory = null;
        javax.servlet.jsp.PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Asks for a page context with a session, an 8192-character buffer and auto-flush.
            // Because output is buffered, the later out.clear() calls can discard what was
            // written, as long as the buffer has not been flushed.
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

response.setHeader("Pragma","no-cache"); //HTTP 1.0
response.setHeader("Expires","-1"); //Prevents caching at the proxy server
response.setHeader("Cache-Control", "no-cache"); //Forces caches to obtain a new copy of the page from the origin server

            out.write("\n\n");
            out.write("\n\n");
            // Replaces the ISO-8859-1 content type set above with the charset from the configured
            // constant; only newlines have been written to the buffer by this point.
            response.setContentType("text/html; charset=" + austin.util.Const.CHARSET_VALUE);
            out.write("\n");
 // The session lock keeps two concurrent requests in one session from each creating and storing
 // their own bean. When no bean is present, one is made by class name through this page's class
 // loader and saved in session scope. A failure to create it becomes a ServletException.
 AustinContext __ctx = null; synchronized (session) { __ctx  = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE); if (__ctx == null){ try { __ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext"); } catch (Exception __exc) { throw new ServletException(" Cannot create bean of class austin.context.AustinContext", __exc); } pageContext.setAttribute("ctx", __ctx, PageContext.SESSION_SCOPE); } } out.write("\n");
 // When authentication is not valid, the requested URI is passed through validateGotoURL and
 // stored as the GUI context's forward URL before the forward to login.
 if (!((ISecurityAuthenticationHandler) __ctx.getSecurityContext()).isValid()) {
            HttpServletRequest fuzaoRequest = new FuzaoRequest(request);
            String url = __ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
            __ctx.getGUIContext().setJSPForwardURL(url);
            out.write("\n");
 // The buffered newlines are cleared because a forward needs an uncommitted response. The return
 // leaves before the inner try is entered, so its cleanup and unregister steps do not run on this
 // path.
 out.clear(); 
pageContext.forward(Tools.getURL(__ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); return;
            }

            try{
            // Registers the current thread under this page's URL; the matching unregisterThread
            // call comes after the database cleanup in the inner finally block.
            austin.util.FuzaoThread.registerJSP( __ctx.getPageURL(subMenu) );
            HttpServletRequest fuzaoRequest = new FuzaoRequest(request);
            // The log is reset before begin so that only this request is timed; the end call below
            // uses the same "Page::" label built from the page URL.
            __ctx.getPerfLog().reset();
            __ctx.getPerfLog().begin( "Page::" + __ctx.getPageURL(subMenu));

            // pages the user has no view privilege for are invalid
            boolean invalid = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                && !((ISecurityAccessHandler)__ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(__ctx.getPageId(subMenu)+"__view"))
                && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                && subMenu != ResourceList.PAGE_OBJ_RENDERER
                && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

            // The page also counts as refused when its Austin-only flag is set and isAustin() is
            // false. For example, flag true with isAustin false gives true, while flag false
            // always gives false.
            boolean austinSpecific = (__ctx.getPageAustinOnlyFlag(subMenu) && !__ctx.isAustin());

            // The exemption applies only when the page id starts with "HELP_", since indexOf must
            // return 0. An id such as "HELP_X" leaves the context valid even when invalid is true,
            // but an id with "HELP_" later in the string does not.
            if ((invalid || austinSpecific)
                && (__ctx.getPageId(subMenu).indexOf("HELP_") != 0)){
                // This only marks the context invalid; nothing in this method checks the flag
                // afterwards, so the body below is still written.
                __ctx.setValid(false);
            }
            __ctx.getGUIContext().setCurrentSubMenu(subMenu);
            __ctx.getCompanyId();
            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            // The inline script's search_text uppercases the keyword before submitting and shows
            // an alert when it is null or empty. The search form it uses sits inside an HTML
            // comment in this markup.
            out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
            // The search form's action is the help-search page URL, resolved from the context
            // through HelpTools.
            out.print(HelpTools.getURL(__ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
            out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
            // Fixed help text covering the four steps and the supported file formats; nothing from
            // the request is inserted into it.
            out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>How do I specify the format of a file I'm trying to import in Trigo?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\nCreating a file specification is achieved by going through the following four steps:\n<ul>\n<li>Select Specification Type\n<li>Enter Specification Name\n<li>Specify File Format\n<li>Create Specification Details\n</ul>\n      </p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<b>Select Specification Type</b><br>\nThe first step in creating a new file specification is to specify what type of specification\nis being created. In this case, clearly, the selection is \"File Spec\".\nTrigo can support various specification types, which will be described in other sections,\nand file specification is only one of them.\n<br>\n<br>\n<b>Enter Specification Name</b><br>\nThe second step is to enter a unique name for the new file specification. Again, it is best to\nchoose an intuitive name for easier later retrieval.\n<br>\n<br>\n<b>Specify File Format</b><br>\nThe third step specifies what format the file uses. Trigo supports the following formats:\n<ul>\n<li>Character Delimited\n<li>Tab Delimited\n<li>Comma Separated Values (CSV)\n<li>Fixed Width\n<li>XML\n</ul>\n<br>\nUse Character Delimited for a file that uses a custom character to separate the fields\nin the incoming file. For example, a file could use the character # to separate the fields, as shown here.\n<br>\n<br>\nPART_NUMBER#SHORT_DESCRIPTION#PRICE\n1001#First Item #3.33\n1002#Second Item#2.45\n1003#Third Item#1.44\n<br>\n<br>\nUse Tab Delimited for a file that uses the TAB character to separate the fields in the incoming file.\n<br>\n<br>\nUse Comma Separated Values (CSV) for a file that uses the comma to separate the fields in the incoming file.\n<br>\n<br>\nUse Fixed Width for a file that uses a constant space for all fields in the incoming file.\nSuch a file is easily recognizable as all fields are nicely aligned in columns.\n<br>\n<br>\nUse XML for a file that uses the XML format.\n<br>\n<br>\nFinally, if the incoming file has some descriptive text at the top that should not be imported,\nspecify how many lines at the top should be skipped (if any).\n<br>\n<br>\n<b>Create Specification Details</b><br>\nThe final step in creating a new file specification is to provide information on how the fields\nare ordered within the incoming file, one by one.  This involves naming each of the fields in the\nincoming file and providing attribute information on these fields, such as the field length and the data type.\nTo proceed with this step, click the \"Spec Details\" button BEFORE clicking the \"Back to New Feed\".\nThis step is necessary in order to save the file specification.\n<br>\n<br>\nTo add a field to the specification, click the + button next to the specification name,\nin this case \"New File Specification\". Simply enter the name of the field, and click the +\nbutton next to the name you entered. Do this as many times as required to enter the total\nnumber of fields found in the incoming file.\n<br>\n<br>\nTo specify additional field attributes (i.e. maximum length, required flag, data type, etc.),\nclick on the appropriate field name. This will display a table at the top of the window with a\nfew attributes already defined. To add or to modify an existing attribute, select the attribute from\nthe drop-down list on the left, and select or enter a value on the right, then click the +.\n<br>\n<br>\nA legend is provided at the bottom of the window to help in the process of creating a file specification.\nPlease note that not all the entries in the legend apply to the file specification, as some may apply only\nto a catalog or a marketplace specification.\n<br>\n<br>\nOnce the specification is complete, click the Save button, then the Close button.\nFinally, click the Back to New Feed to return to the main feed creation flow.\nSelect the newly created file specification, then click Select.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
            catch (Throwable __GUIError) {
                        String __def =
                   "<script language=\"JavaScript\">\n"+
                   "top.document.location.href = \""  + Tools.getURL(__ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                             "</script>\n";

                     try {
                        // Only failures that are not AustinException are logged, under the
                        // "jsp.footer" logger, before the output is chosen.
                        if (!(__GUIError instanceof AustinException))
                            austin.logger.Logger.getLogger("jsp.footer").error("Not an AustinException", __GUIError);

                        // The stack-trace view replaces the redirect script only when the
                        // configured "exception_visible" value is exactly "true" and isAustin() is
                        // true. A missing key returns the default "", which keeps the redirect.
                        String __property = austin.util.Configuration.getValue("exception_visible", "");
                        if ("true".equals(__property) && __ctx.isAustin()) {
                                // The trace is captured in memory, starting with room for 1000
                                // characters; the writer grows as needed, and the text is passed
                                // to showError.
                                java.io.CharArrayWriter __caw = new java.io.CharArrayWriter(1000);
                                        java.io.PrintWriter __wr = new java.io.PrintWriter(__caw);
                                        __GUIError.printStackTrace(__wr);
                                __def = austin.jspTools.UtilBean.showError(__ctx, __caw.toString());
                                        __wr.close();
                           }

                } catch (Throwable __ignored) {
                    // failures while reporting must not stop the error output below
                } finally {
                             // Printed in finally so that whichever output was chosen is still
                             // written if logging or showError throws; those failures are
                             // swallowed by the catch above.
                             out.println(__def);
                } } finally {
            try {
                    // Cleanup comes first, then timing ends. The log dump sits between
                    // useTransaction and commit, so its work is committed in one step. Any failure
                    // rolls back and is logged, and cleanUp runs once more in the finally block.
                    __ctx.getDBContext().cleanUp();
                    __ctx.getPerfLog().end( "Page::" + __ctx.getPageURL(subMenu) );
                    __ctx.getDBContext().useTransaction();
                    __ctx.getPerfLog().dump();
                    __ctx.getDBContext().commit();
           } catch (Throwable e) {
                __ctx.getDBContext().rollback();
                e.printStackTrace();
                austin.logger.Logger.getLogger("jsp.footer").error("Performance: rollback", e);
           } finally {
                __ctx.getDBContext().cleanUp();
           } austin.util.FuzaoThread.unregisterThread();
            }
            // A null context or GUI context counts as no pending forward; the page is then
            // complete and the method returns with the buffered output.
            if (null == __ctx || null == __ctx.getGUIContext() ||
                !__ctx.getGUIContext().isJSPForwardSet()) {
                    out.write("\n");
                    out.write("\n");
                    out.write("\n");
                    return;
            }
            // Each forward parameter is appended in HashMap iteration order: the first gets "?"
            // and the rest "&". For example, {a=1, b=2} may give "?a=1&b=2" or "?b=2&a=1". Keys
            // and values are appended exactly as stored.
            StringBuffer paramBuffer = new StringBuffer("");
            HashMap pageParams = __ctx.getGUIContext().getJSPForwardParams();
            if(null!=pageParams && pageParams.size()>0) {
                int cnt=0;
                        Set map = pageParams.entrySet();
                        Iterator iterator = map.iterator();
                        while(iterator.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry) iterator.next();
                    // Keys and values must be Strings; any other type throws ClassCastException,
                    // which the outer catch passes to handlePageException.
                    String key = (String) mapEntry.getKey();
                    String value = (String) mapEntry.getValue();
                    if(cnt==0)
                            paramBuffer.append("?"+key+"="+value+"");
                    else
                              paramBuffer.append("&"+key+"="+value+"");
                    cnt++;
                }

            }
             // Clears this page's buffered output so the forward target's output takes its place.
             // If auto-flush has already sent part of the body, clear() throws IOException and the
             // outer catch handles it.
             out.clear();
             pageContext.forward(__ctx.getGUIContext().getJSPForwardURL()+ paramBuffer.toString());
        } catch (Exception t) {
                // Partly buffered output is dropped before handlePageException runs; a buffer size
                // of 0 means the writer is unbuffered, so there is nothing to clear.
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (pageContext != null) pageContext.handlePageException(t);
        } catch (Error err) {
            throw err;
        } catch (Throwable other) {
            throw new ServletException(other);
        } finally {
            // Flushes any buffered output that is still pending, then returns the page context to
            // the factory. Both steps are skipped when setup failed before the writer or factory
            // was obtained.
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl) out).flush();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
