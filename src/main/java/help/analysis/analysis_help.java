/*
 * Serves the analysis help page as a JSP servlet. It sets no-cache headers, fetches or creates an
 * AustinContext kept in session scope, and forwards to the login page when that context's security
 * check fails. Otherwise it registers the page with FuzaoThread, starts a performance log entry,
 * checks view privilege and the Austin-only flag, and writes static help HTML. A failure in the
 * page body becomes a script that sends the top window to the static error page. Afterwards the
 * performance entry is closed and dumped in its own transaction, the thread is unregistered, and
 * any pending forward set on the GUI context is followed with its parameters as a query string.
 */
package help.analysis;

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

public class analysis_help extends HttpJspBase {
    /**
     * Resource id of this page; it is the key for the page URL, page id, privilege lookup,
     * Austin-only flag and current sub-menu below. It is static and not final, so one value is
     * shared by every instance.
     */
    static int subMenu = ResourceList.HELP_SYSTEM_ANALYSIS;
    final static String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/analysis/analysis_help.jsp#1 $"; //$NON-NLS-1$
    final static String cvsTagName = "$Name$"; //$NON-NLS-1$

    private boolean _jspx_inited = false;
    /**
     * Synchronized so that concurrent first requests set the flag only once; there is no other
     * setup to run.
     */
    public final synchronized void _jspx_init() throws JasperException {
        if (!_jspx_inited) {
            _jspx_inited = true;
        }
    }
    public void _jspService(HttpServletRequest request, HttpServletResponse  response) throws IOException, ServletException {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1"); //$NON-NLS-1$
            // Arguments are: no error page URL, a session is required, an 8192-character buffer
            // and autoflush on. Buffering is what lets the later clear() calls drop output before
            // a forward.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true); //$NON-NLS-1$
            // The servlet context and config are fetched but their results are not kept.
            pageContext.getServletContext();
            pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();

      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$ //$NON-NLS-2$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      // These three headers tell browsers and proxies not to cache the page, so it is fetched
      // again on each visit.
      response.setHeader("Pragma", "no-cache"); //$NON-NLS-1$ //$NON-NLS-2$
    response.setHeader("Expires", "-1"); //$NON-NLS-1$ //$NON-NLS-2$
    response.setHeader("Cache-Control", "no-cache"); //$NON-NLS-1$ //$NON-NLS-2$
      out.write("\n\n"); //$NON-NLS-1$
      out.write("\n\n"); //$NON-NLS-1$
      // Replaces the ISO-8859-1 content type set above; this works because nothing has reached the
      // client yet.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
    AustinContext ctx = null;

      // Locking on the session keeps two concurrent requests in one session from each creating and
      // storing a separate context.
      synchronized(session) {
        // Scope 3 is PageContext.SESSION_SCOPE, so one context is shared by all pages of the
        // session.
        ctx = (AustinContext) pageContext.getAttribute( "ctx", 3 ); 
        if (ctx == null){ 
           boolean tmp$hasBeginTag = true;
           try {
                ctx = (AustinContext) Beans.instantiate (getClass().getClassLoader(), "austin.context.AustinContext"); //$NON-NLS-1$ //$NON-NLS-2$
            } catch (Exception ex) {
                throw new javax.servlet.ServletException(" Cannot create bean of class austin.context.AustinContext", ex); //$NON-NLS-1$
            }
           // The flag is always true, so a newly created context is always stored in the session.
           if(tmp$hasBeginTag) {
              pageContext.setAttribute( "ctx", ctx, 3 ); 
           }
        }
      }
      out.write("\n"); //$NON-NLS-1$
      // A context whose authentication is not valid is sent to login. The requested URI, after
      // validateGotoURL, is saved as the forward target, presumably for use after login.
      if(!((ISecurityAuthenticationHandler)(ctx.getSecurityContext())).isValid()){
      javax.servlet.http.HttpServletRequest realReq = new FuzaoRequest(request);	
      String URL = realReq.getRequestURI();
      URL=ctx.getGUIContext().validateGotoURL(URL);
      ctx.getGUIContext().setJSPForwardURL(URL);
      out.write("\n"); //$NON-NLS-1$
      // clear() drops the buffered newlines so the forward can happen; it would throw if the
      // buffer had already been flushed.
      out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); //$NON-NLS-1$
      // Returning here skips the page body and its cleanup block, but the outer finally still
      // flushes and releases the page context.
      return;
      }
      try{
    // Registers this page with the current thread; the matching unregisterThread call is in the
    // cleanup finally below.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    //this fuzaoRequest is necessary because we need translation between front-end parameter and those use by front-end
  	javax.servlet.http.HttpServletRequest realReq = new FuzaoRequest(request);	

  	//start profiling
  	ctx.getPerfLog().reset();
  	// The label must match the one passed to end() in the cleanup block so the timing entry is
  	// closed.
  	ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));//$NON-NLS-1$

    //without view privilege, or on an Austin-only page for others, the context is invalidated
    boolean isAccessPriv=true;
    // The no-privilege and sign-out pages skip the check and keep isAccessPriv true. For the
    // others the action id is the page id plus "__view", so an id "X" is checked as "X__view".
    if ((subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)&&
        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)){
        isAccessPriv=((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")); //$NON-NLS-1$
    }
    // Denied only when the page is flagged Austin-only and the current user is not Austin.
    boolean isAustinPageDenied=ctx.getPageAustinOnlyFlag(subMenu)&&(!ctx.isAustin());
    // The context is invalidated when the user lacks view privilege on a page outside the four
    // exempt ones, or when an Austin-only page is denied.
    if (
        ((subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)&&
        (subMenu != ResourceList.PAGE_OBJ_RENDERER)&&
        (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)&&
        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)&&
        (!isAccessPriv))||
        isAustinPageDenied
                                               ){
        //help pages keep the context valid
      if (ctx.getPageId(subMenu).indexOf("HELP_")!=0){ //$NON-NLS-1$
            // Only ids that start with "HELP_" are kept: an id "HELP_X" gives indexOf 0 and stays
            // valid, while an id with no "HELP_" gives -1 and is invalidated.
            ctx.setValid(false);
      }
    }

    // Marks this page's entry as the current sub-menu in the GUI context.
    ctx.getGUIContext().setCurrentSubMenu(subMenu);

    // The company id is read but not used.
    ctx.getCompanyId();
      out.write("\n\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      // The search form, with its action URL from HelpTools, sits inside an HTML comment, so the
      // browser does not render it. search_text() upper-cases the keyword before submitting and
      // alerts when it is empty.
      out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='"); //$NON-NLS-1$ //$NON-NLS-2$
      out.print(HelpTools.getURL(ctx,ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br><br>\nThe Analysis section allows to perform analytical operations on the data held in\nExamplecorp's central repository. Reports and analysis can be ran against both catalog\ndata and order data, and can also be generated from administration data such as\nuser actions.\n      </p>\n    </td>\n  </tr>\n</table>\n\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n\n\n\n            <p>&nbsp;</p>\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$

  }catch(Throwable _ex){

        //in case exception, set to error page
      String errorHTML = "<script language=\"JavaScript\">\n" + //$NON-NLS-1$
        "top.document.location.href = \"" + //$NON-NLS-1$
        Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +
              "\"\n" + //$NON-NLS-1$
        "</script>\n"; //$NON-NLS-1$
      // errorHTML already holds the redirect script, so the nested finally writes that redirect
      // even if logging or the stack-trace rendering fails.
      try{

            // Non-AustinException failures are logged with their stack trace under the
            // "jsp.footer" logger.
            if (!(_ex instanceof AustinException) )
                Logger.getLogger("jsp.footer").error("Not an AustinException",_ex); //$NON-NLS-1$ //$NON-NLS-2$

            // The stack trace is shown in the page only when the "exception_visible" setting is
            // exactly "true" and the user is Austin; otherwise the redirect is kept.
            if ("true".equals(Configuration.getValue("exception_visible",""))&&ctx.isAustin()) { //$NON-NLS-1$ //$NON-NLS-2$
                    CharArrayWriter tmp = new CharArrayWriter(1000);
                    PrintWriter pw = new PrintWriter(tmp);
                    _ex.printStackTrace(pw);
                    errorHTML = UtilBean.showError(ctx, tmp.toString());
                    pw.close();
                }

       }catch(Throwable err){

       }finally{
           // Writes whichever of the two error outputs is current, whatever happened while
           // logging.
           out.println(errorHTML);
       }

      }
      finally{
        try{
            // The page's database work is cleaned up first, so the performance dump below runs in
            // a fresh transaction of its own.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));//$NON-NLS-1$

            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        }catch(Throwable _rollback){
            // A failed dump or commit is rolled back and logged, and the final cleanUp still runs.
            ctx.getDBContext().rollback();
            _rollback.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback",_rollback); //$NON-NLS-1$ //$NON-NLS-2$
        }finally{
            ctx.getDBContext().cleanUp();
        }
        // Pairs with registerJSP at the start of the page body.
        FuzaoThread.unregisterThread();
      }
    // must run after the page's try...catch block
      if ((null != ctx) && (null != ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet()) {
            StringBuffer sb = new StringBuffer (""); //$NON-NLS-1$
            HashMap map = ctx.getGUIContext().getJSPForwardParams();
            if ((null != map) && (map.size() > 0)) {
                int cnt =0;
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    String key = (String)entry.getKey();
                    String value = (String)entry.getValue();
                    // The first parameter is prefixed with "?" and the rest with "&": a map {a=1,
                    // b=2} gives "?a=1&b=2", in the map's iteration order.
                    if (cnt == 0) {
                        sb.append ("?").append(key).append("=").append(value).append(""); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    else {
                        sb.append ("&").append(key).append("=").append(value).append(""); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    cnt++;
                }
            }
      // Discards the buffered page output so the forward target writes the whole response.
      out.clear();
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sb.toString() + ""); //$NON-NLS-1$
      return;
      }
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
      out.write("\n"); //$NON-NLS-1$
    } catch (Exception t) {
      // An exception that escaped the page is passed to the page context's exception handling
      // after buffered output is dropped. An Error is rethrown and any other Throwable is wrapped
      // in ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } catch (Error err) {
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes the buffered output and releases the page context on every path, including the
      // early login forward.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl)out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
