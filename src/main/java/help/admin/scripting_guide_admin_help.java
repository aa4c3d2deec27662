/*
 * Renders the admin help page that introduces the scripting guide and links to it in three
 * download formats. Each request gets or creates the session's AustinContext and forwards users
 * whose security context is not valid to the login page. It then checks view access for the page
 * selected by subMenu and writes the page body. Any error in the body is replaced by a redirect
 * script, and a finally block closes the performance log and database work. Last, a forward URL
 * set in the GUI context replaces the normal output.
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

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

public class scripting_guide_admin_help extends org.apache.jasper.runtime.HttpJspBase {
    /**
     * Resource id that selects this page's URL, page id, access rights and current submenu; it is
     * static, so all instances share it.
     */
    static int subMenu = ResourceList.HELP_SYSTEM_SCRIPTING;
    static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/admin/scripting_guide_admin_help.jsp#1 $";
    static final String cvsTagName = "$Name$";


    /**
     * Set once by _jspx_init, which does nothing else; synchronization keeps concurrent first
     * calls from racing on it.
     */
    private boolean _jspx_inited = false;

    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if(!_jspx_inited) {
        _jspx_inited = true;
    }
    }

    public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.jsp.JspWriter out = null;
    try {

        _jspx_init();
        _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
        ((javax.servlet.ServletResponse) response).setContentType("text/html;charset=ISO-8859-1");
        // Page context with session support, an 8192-byte buffer and autoflush on; the later
        // out.clear() calls depend on output still being in this buffer.
        pageContext = _jspxFactory.getPageContext(this, request, response,
        			"", true, 8192, true);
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

    // Three headers together tell browsers and proxies not to cache the page.
    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

        out.write("\n\n");
        out.write("\n\n");

((javax.servlet.ServletResponse) response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);

        out.write("\n");
 AustinContext ctx = null;
 // Locking the session means two concurrent requests in one session cannot each create and store a
 // separate context.
 synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
            try {
                // Created through Beans.instantiate with this class's loader; a failure becomes a
                // ServletException that the outer catch passes to handlePageException.
                ctx = (AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
            } catch (Exception ex) {
                throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", ex);
            }
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
    }
        out.write("\n");

    // Validate user
    if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
        /* -- user is not alive */
        FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
        // Stores the validated URI of this request as the GUI context's JSP forward URL before the
        // login forward.
        String gotoPage = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(gotoPage);

        out.write("\n");
 // discard buffered output and forward to the login page

          out.clear();
          pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

          // Returning here skips the inner try, so no perf log or DB cleanup runs; the outer
          // finally still flushes and releases the page context.
          return;
    }


    // Everything from thread registration onward sits in this try so the finally below ends the
    // perf log, commits and unregisters the thread even if rendering throws.
    try {
        // Paired with FuzaoThread.unregisterThread() in the finally below.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        new FuzaoRequest(request);

        // The key "Page::" plus the page URL must match the one passed to end() in the cleanup, or
        // the timing is not closed.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // check direct access
        boolean hasAccess = (subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE) ||
                            (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) ||
                            ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))   ||
                            (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) ||
                            (subMenu == ResourceList.PAGE_OBJ_RENDERER) ||
                            (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) ||
                            (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);
        boolean austinOnly = ctx.getPageAustinOnlyFlag(subMenu) && (!ctx.isAustin());

        // A page id starting with HELP_ is exempt. An id like "HELP_X" gives indexOf 0, so the
        // context stays valid without access. An id like "ADM_HELP_X" gives 4, so missing access
        // or an austin-only page marks the context invalid.
        if((!hasAccess || austinOnly) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
            ctx.setValid(false);
        // set current submenu
        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        ctx.getCompanyId();

        out.write("\n\n");
        out.write("\n");
        out.write("\n");
        // The search form and its link sit inside an HTML comment, so the browser does not show
        // them. The script's search_text uppercases the keyword before submitting.
        out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
        // Form action URL from HelpTools for the help search resource.
        out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
        out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
        // Download links are relative, so they resolve against this page's directory.
        out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br><br>\n\nThe Scripting Engine in Trigo has been introduced to allow for very advanced\ncontent manipulations within Trigo that are not available through the Trigo\nUser Interface. Using the Scripting Engine, it is possible to perform extremely\nsophisticated data manipulations during aggregations and syndications, and\nwhenever pulling information to and from Trigo.\n\n<br><br>\n\nThe Scripting Guide is a detailed document that deals with all aspects of the\nScripting Engine and might be downloaded for viewing in these formats:\n\n<ul>\n<li><a href=Trigo_Scripting_Guide_PDF.pdf>PDF Scripting Guide [recommended]</a>\n<li><a href=Trigo_Scripting_Guide.doc>Word 2000 Document</a>\n<li><a href=Trigo_Scripting_Guide_Page_HTML.html>HTML Page</a>\n</ul>\n\n</td></tr></table>\n<br><br>\n\n");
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

    } catch (Throwable e) {

        // Default error output is a script that moves the top window to the static error page.
        String errStr = "<script language=\"JavaScript\">\n" +
            "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
            "</script>\n";

        try {
            // Only exceptions that are not AustinException are logged here.
            if(!(e instanceof AustinException)) {
                Logger.getLogger("jsp.footer").error("Not an AustinException", e);
            }

            /* if this is an austin user and the property exception_visible is set, display detailed error */
            if(("true".equals(Configuration.getValue("exception_visible", ""))) && ctx.isAustin()) {
                // The stack trace replaces the redirect script only when exception_visible is
                // "true" and ctx.isAustin() holds. The trace goes into a 1000-char buffer that
                // grows as needed.
                CharArrayWriter caw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(caw);
                e.printStackTrace(pw);
                errStr = UtilBean.showError(ctx, caw.toString());
                pw.close();
            }

        } catch (Throwable exc) {
        } finally {
            // Printed whether or not logging or formatting failed; the empty catch above swallows
            // those failures.
            out.println(errStr);
        }

    } finally {

        // cleanup
        try {
            // cleanUp comes first, then the timing is ended. The log is dumped between
            // useTransaction and commit, so any DB work the dump does falls inside that
            // transaction.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();

        } catch (Throwable e1) {
            // If any cleanup step throws, the transaction is rolled back and the error is printed
            // and logged, not rethrown.
            ctx.getDBContext().rollback();
            e1.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", e1);

        } finally {
            // Runs on both the success and the rollback path.
            ctx.getDBContext().cleanUp();
        }

        FuzaoThread.unregisterThread();
    }
// if a JSP forward has been set within the GUI context, do a jsp forward
if(null != ctx && null != ctx.getGUIContext()
    && ctx.getGUIContext().isJSPForwardSet()) {

    // Builds a query string from the forward params: the first pair gets "?" and later ones "&".
    // For example, {a=1, b=2} gives "?a=1&b=2", in HashMap iteration order.
    StringBuffer sb = new StringBuffer("");
    int count = 0;
    java.util.HashMap hm = ctx.getGUIContext().getJSPForwardParams();

    if(null  != hm && hm.size() > 0) {
        Iterator iter = hm.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry gmipPairs = (Map.Entry)iter.next();
            String name = (String)gmipPairs.getKey();
            String value = (String)gmipPairs.getValue();
            if(0 == count)
                sb.append("?" + name + "=" + value + "");
            else
                sb.append("&" + name + "=" + value + "");

            ++count;
        }
    }

    // Discards everything written above so the forward target produces the whole response.
    out.clear();
    pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sb.toString());
} else {

        // Without a forward, only trailing newlines are added to the page already buffered.
        out.write("\n");
        out.write("\n");
        out.write("\n");
}

    } catch(Exception ex) {
        Throwable t = ex;
            // Buffered output is cleared when the writer is buffered, so partial page content does
            // not precede the error handling.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            // handlePageException takes over with the original exception.
            if (pageContext != null) pageContext.handlePageException(t);
    } finally {
	// Flushing before the context is released sends the buffered page to the response.
	if(out instanceof JspWriterImpl) ( (JspWriterImpl) out).flush();
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
    }
}
