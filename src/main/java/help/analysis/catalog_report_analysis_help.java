/*
 * Serves a help page on creating a catalog report: it sets no-cache headers, fetches or creates
 * the session's AustinContext, sends users whose security context is invalid to the login page,
 * and otherwise writes a fixed help header and a topic body. Around the body it registers the page
 * with FuzaoThread and times it in the performance log. Afterwards it commits or rolls back the
 * database context and unregisters the thread. A throwable from the body becomes a script that
 * redirects the browser to a static error page. After cleanup, a forward URL set on the GUI
 * context replaces the buffered output.
 */
package help.analysis;

import austin.error.AustinException;
import austin.logger.Logger;
import austin.util.Configuration;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.ServletException;

public class catalog_report_analysis_help extends org.apache.jasper.runtime.HttpJspBase {

    /**
     * Resource id of this page; it keys the page URL, the page id used in the access check, the
     * performance-log label and the current submenu.
     */
    static int subMenu=austin.locale.ResourceList.HELP_SYSTEM_CATALOG_REPORT;
    static final String cvsHeader="$Header: //depot/dev/release/4_2_0/main/public_html/help/analysis/catalog_report_analysis_help.jsp#1 $";
    static final String cvsTagName="$Name$";
    private boolean _jspx_inited = false;

    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
        // Only flips the flag once; synchronized so concurrent first requests do not race on it,
        // and there is no other setup.
        if (!_jspx_inited)  _jspx_inited = true;
    }

    public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException {
        javax.servlet.jsp.PageContext pageContext = null;
        javax.servlet.http.HttpSession session = null;
        javax.servlet.jsp.JspFactory _jspxFactory = null;
        javax.servlet.jsp.JspWriter out = null;
        try {
            _jspx_init();
            _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Session enabled, 8192-byte buffer, autoflush on; the buffer is what lets the later
            // out.clear() calls drop written markup before a forward, as long as nothing has been
            // flushed yet.
            pageContext = _jspxFactory.getPageContext(this, request, response,"" , true, 8192, true);
            javax.servlet.ServletContext application = pageContext.getServletContext();
            javax.servlet.ServletConfig config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            out.write("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");

            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");
            out.write("\n\n\n\n");

            // Replaces the ISO-8859-1 content type set above with the configured charset; this
            // works because the output so far is still buffered.
            response.setContentType("text/html; charset="+ austin.util.Const.CHARSET_VALUE);
            out.write("\n");

            austin.context.AustinContext ctx = null;

            // Locking the session keeps two concurrent requests of one user from each creating a
            // context and one overwriting the other in session scope.
            synchronized (session) {
                ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", javax.servlet.jsp.PageContext.SESSION_SCOPE);
                if (ctx == null){
                    try {
                        ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
                    }
                    pageContext.setAttribute("ctx", ctx, javax.servlet.jsp.PageContext.SESSION_SCOPE);
                }
            }
            out.write("\n");

            // For an invalid security context, the requested URI is checked through
            // validateGotoURL and stored as the forward URL. Buffered output is then cleared and
            // the request goes to the login page, and the return skips the page body and the
            // cleanup below.
            if((( austin.security.interfaces.ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()==false){
                javax.servlet.http.HttpServletRequest request1 = new austin.appsvr.current.context.FuzaoRequest( request );
                String returnUrl=ctx.getGUIContext().validateGotoURL(request1.getRequestURI());
                ctx.getGUIContext().setJSPForwardURL(returnUrl);
                out.write("\n");
                out.clear();
                pageContext.forward(austin.menu.Tools.getURL( ctx,  austin.locale.ResourceList.PAGE_OBJ_ENTER_LOGIN)+"" );
                return;
            }

            try {
                austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

                new austin.appsvr.current.context.FuzaoRequest( request );

                ctx.getPerfLog().reset();
                ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

                // True only when the page is none of the listed exempt pages and the user lacks
                // the "<pageId>__view" action; for a page id "HELP_X" the action looked up is
                // "HELP_X__view".
                boolean noAccess = subMenu!= austin.locale.ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
                      subMenu!= austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT &&
                      !(( austin.security.interfaces.ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) &&
                      subMenu!= austin.locale.ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu!= austin.locale.ResourceList.PAGE_OBJ_RENDERER &&
                      subMenu!= austin.locale.ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                      subMenu!= austin.locale.ResourceList.PAGE_OBJ_SIGN_OUT;
                // Set when the page is flagged as Austin-only and the context does not report
                // isAustin.
                boolean austinOnly = (ctx.getPageAustinOnlyFlag(subMenu)) && !(ctx.isAustin());

                // help pages stay reachable even without the view privilege
                if ((noAccess || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
                    // This only marks the context invalid; the page body below is still written on
                    // this request.
                    ctx.setValid(false);
                }

                ctx.getGUIContext().setCurrentSubMenu(subMenu);

                ctx.getCompanyId();

                // The inline script refuses an empty keyword and uppercases it before submitting.
                // The search form itself sits inside an HTML comment, so the browser does not
                // render it.
                out.write("\n\n\n\n<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      out.print(austin.help.HelpTools.getURL( ctx,  austin.locale.ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
out.write("\n\n\n\n");
// Topic body: the question heading and a note that help on it is in construction.
out.write("\n\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>How can I create a catalog report?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nHelp on this topic is in construction.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
out.write("\n\n\n\n\n\n\n");
out.write("\n\n\n\n            <p>&nbsp;</p>\n");
out.write("\n\n\n\n\n\n\n\n\n\n\n");
            } catch (Throwable t) {
                // Default error output: a script sending the top window to the static error page;
                // it is printed unless replaced below.
                String errorScript = "<script language=\"JavaScript\">\n" +
                        "top.document.location.href = \"" +austin.menu.Tools.getURL( ctx,  austin.locale.ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                "</script>\n"; try {
	    // Only throwables that are not AustinException are logged here.
	    if(!(t instanceof AustinException))
	        Logger.getLogger("jsp.footer").error("Not an AustinException", t);
	    // The stack trace is shown only when the exception_visible setting equals "true" and the
	    // context reports isAustin; with the "" default it stays hidden.
	    if("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                CharArrayWriter cw = new CharArrayWriter(1000);
                PrintWriter pw = new PrintWriter(cw);
		t.printStackTrace(pw);

                // The trace is captured into a 1000-char initial buffer and passed to showError,
                // whose result replaces the redirect script.
                errorScript = austin.jspTools.UtilBean.showError(ctx, cw.toString());
                pw.close();
            }} catch(Throwable tt) {
            }finally{
                            // Any failure while building the detailed error is swallowed, so
                            // either the default or the replaced script is always printed.
                            out.println(errorScript);
            }
            }
            finally { // delimits inner try statement
                    // Cleanup runs on success and error alike: release DB resources, stop the page
                    // timer, open a transaction, dump the performance log into it and commit. A
                    // failure anywhere rolls back and is logged, and cleanUp runs again in the
                    // finally.
                    try {
                        ctx.getDBContext().cleanUp();
                        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                        ctx.getDBContext().useTransaction();
                        ctx.getPerfLog().dump();
                        ctx.getDBContext().commit();
                    } catch (Throwable tt){
                        ctx.getDBContext().rollback();
                        tt.printStackTrace();
                        Logger.getLogger("jsp.footer").error("Performance: rollback", tt);
                    }
                    finally {
                        ctx.getDBContext().cleanUp();
                    }
                    // Unregistering comes after the database work so the thread stays registered
                    // while the performance log is written.
                    austin.util.FuzaoThread.unregisterThread();
            }

           // A forward is done only when the context, its GUI context and a pending forward URL
           // all exist.
           if(!(null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet())){
              String forwardParams = "";
              java.util.HashMap params = ctx.getGUIContext().getJSPForwardParams();
              if (null != params && params.size() > 0) {
                // The counter picks "?" for the first entry and "&" for the rest; {a=1, b=2} gives
                // "?a=1&b=2", in the HashMap's iteration order, with keys and values appended
                // unchanged.
                int i = 0;
                for (java.util.Iterator iter = params.entrySet().iterator(); iter.hasNext();) {
                  java.util.Map.Entry entry = (java.util.Map.Entry)iter.next();
                  String key = (String)entry.getKey();
                  String value = (String)entry.getValue();
                  if (0 == i) {
                    forwardParams += "?" + key + "=" + value + "";
                  }
                  else {
                    forwardParams += "&" + key + "=" + value + "";
                  }
                  i++;
                }
              }
              // Drops the buffered page markup so only the forward target's output reaches the
              // client.
              out.clear();
              pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + forwardParams); return;
            }
out.write("\n\n\n");

        } catch (Exception ex) {
            // Buffered output is discarded before the container's page-exception handling takes
            // over.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null)
                pageContext.handlePageException(ex);
        } catch (Error err) {
            // Errors pass through unchanged; any other throwable is wrapped in a ServletException.
            throw err;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // Flushes whatever is still buffered and then returns the page context to the factory,
            // on every path.
            if (out != null && out instanceof org.apache.jasper.runtime.JspWriterImpl) ((org.apache.jasper.runtime.JspWriterImpl) out).flush();
            if (_jspxFactory != null){
                _jspxFactory.releasePageContext(pageContext);
            }
        }
    }
}
