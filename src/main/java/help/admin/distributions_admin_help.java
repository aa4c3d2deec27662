/*
 * Serves the help page that explains distribution lists and the Distribution Console, as a servlet
 * whose single service method does all the work. A request first gets or creates a per-session
 * context. Unauthenticated users are forwarded to the login page. Otherwise the method registers a
 * thread monitor and starts a performance timer, checks page access and writes the help HTML. It
 * then commits the performance log in its own transaction and ends with either the trailing output
 * or a forward that the context asked for. Errors in the page body become either a redirect to a
 * static error page or a visible stack trace.
 */
package help.admin;

import austin.appsvr.current.context.FuzaoRequest;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

public class distributions_admin_help extends org.apache.jasper.runtime.HttpJspBase {
 /**
  * Resource id of this help page. It is used to derive the page URL, the page id for the access
  * check and the perf-log label, and the submenu recorded in the GUI context.
  */
 static int subMenu = ResourceList.HELP_SYSTEM_DISTRIBUTIONS;
 static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/admin/distributions_admin_help.jsp#1 $";
 static final String cvsTagName = "$Name$";

  private boolean _jspx_inited = false;


  /**
   * Synchronized, so concurrent first requests see the flag set exactly once; setting the flag is
   * its only effect.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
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
      response.setContentType("text/html;charset=ISO-8859-1");
      // The page context uses an 8192-character buffer with autoflush and requires a session. The
      // buffer is what lets out.clear() discard the already written newlines before the forwards
      // below.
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

  // The three no-cache headers keep browsers and proxies from reusing a stored copy; an Expires
  // value of -1 is an invalid date, which HTTP treats as already expired.
  response.setHeader( "Pragma", "no-cache" );
  response.setHeader( "Expires", "-1" );
  response.setHeader( "Cache-Control", "no-cache" );

      out.write("\n\n");
      out.write("\n\n");
      	
	// Replaces the content type with the application-wide charset constant instead of the fixed
	// ISO-8859-1 given before the page context was created.
	response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

    boolean ctx_isNew = false;
    austin.context.AustinContext ctx = null;
    // Locking on the session means two simultaneous requests from one session cannot each create
    // and store a separate context.
    synchronized (session) {
      ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null){
        ctx_isNew = true;
        try {
          // A failure here is wrapped in a ServletException, which reaches the outer catch and is
          // passed to handlePageException.
          ctx =  (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
        } 
                          catch (Exception e ) {
          throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
        }
        pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
    }
    out.write("\n");
    
// For an unauthenticated user, the validated request URI is stored as the forward target, and the
// user is sent to the login page. The return skips the monitored block, so no thread registration
// or perf logging happens, but the outer finally still flushes and releases the page context.
if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()){
  HttpServletRequest httpReq = new FuzaoRequest(request);
  String gotoURL = ctx.getGUIContext().validateGotoURL(httpReq.getRequestURI());
  ctx.getGUIContext().setJSPForwardURL(gotoURL);
            
      out.write("\n");

  out.clear();
  pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN)+ "");
  return;
}

 try {
  // setup thread monitor
  FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

new FuzaoRequest(request);
      
  // Reset clears any timing left from an earlier request in this session; the same "Page::" label
  // is ended in the finally block.
  ctx.getPerfLog().reset();
  ctx.getPerfLog().begin("Page::"+ctx.getPageURL(subMenu));                
  // True only when the page is not one of the exempt page objects and the security context denies
  // the view action, whose id is built from the page id plus "__view".
  boolean unauthorized_access_to_ctx =  
    subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && 
    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && 
    !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess( ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) && 
    subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && 
    subMenu != ResourceList.PAGE_OBJ_RENDERER && 
    subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && 
    subMenu != ResourceList.PAGE_OBJ_SIGN_OUT; 
  boolean unauthorized_austin_only_flag = 
    ctx.getPageAustinOnlyFlag(subMenu) &&
    !ctx.isAustin();

  // Help pages are never invalidated: indexOf returns 0 only for ids starting with "HELP_". So an
  // id like "HELP_FOO" keeps the context valid, while "ADMIN_HELP_FOO" gives 5 and is invalidated
  // if either flag is set.
  if ((unauthorized_access_to_ctx || unauthorized_austin_only_flag) &&
      ctx.getPageId(subMenu).indexOf("HELP_")!=0)
  {
    ctx.setValid(false);
  }

  ctx.getGUIContext().setCurrentSubMenu (subMenu);
  ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // The embedded search_text script rejects a null or empty keyword with an alert; otherwise
      // it uppercases the keyword and submits search_form.
      out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style=\'border-style:solid; border-width:1px; border-color:646464\'>\n        <tr>\n          <td bgcolor=\'ffffff\' width=\'100%\' valign=\'top\' span class=\'body\'>\n            <table width=\'100%\' height=\'41\' border=\'0\' cellspacing=\'0\' cellpadding=\'0\' bgcolor=\'#CCCCCC\'>\n              <tr>\n\t\t\t\t        <td valign=\'middle\'><img src=\'/help/images/spacer.gif\' width=\'1\' height=\'41\'></td>\n                <td valign=\'middle\' span class=\'title\' width=\'100%\' height=\'41\'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height=\'40\' border=\'0\' cellspacing=\'0\' cellpadding=\'0\'>\n                  <tr>\n                    <td nowrap><a href=\'/help/help_release_notes.jsp\'>release notes</a></td>\n                    <td width=\'10\' nowrap>&nbsp;&nbsp;</td>\n                    <td valign=\'middle\' width=\'10\' nowrap>\n                        <form name=\'search_form\' method=post action=\'");
      // Fills the search form's action with the help-search page URL for this context.
      out.print( HelpTools.getURL(ctx,ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("\'>\n                        <input class=\'form\' type=\'text\' name=\'input_text\' size=\'25\' maxlength=\'200\'>\n                    </td>\n                    <td width=\'10\' NOWRAP valign=\'middle\'><input type=\'hidden\' name=\'casecheck\' value=\'true\'><img src=\'/locales/en_US/images/newlook/prof_separator_arrow.gif\' border=\'0\'></td>\n\t\t\t\t            <td>&nbsp;<a href=\'#\' onclick=\'search_text(); return false;\'>search</a></td>\n                    <td width=\'10\' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color=\'ffffff\' size=\'3\'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      // Static answer text explaining distributions, distribution groups and the Distribution
      // Console.
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>How can I create distribution lists?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nLook into <b>Management | Distributions</b>.\n<br>\n<br>\nDistributions are designed to permit the notification of individuals inside and\noutside of the application itself. A distribution is similar to an email alias.\nBuilding these sorts of distributions lists within Trigo makes it possible to\nreach people outside of Trigo.\n<br>\n<br>\n<b>Distribution Console</b><br>\nThe Distribution Console displays all of the previously created distributions\nstored within Trigo. From here, a user can modify or delete any current\ndistributions and create new distributions or distribution group. A distribution\ngroup is simply a named group of previously built distributions.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
 catch (Throwable jspError) {
  // redirect the top window to the static error page unless the trace may be shown
  String errorOutput = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
  try {
    if (!(jspError instanceof AustinException)) {
      // Only errors that are not AustinException are logged here.
      Logger.getLogger("jsp.footer").error("Not an AustinException", jspError);
    }
    // The stack trace is shown only when the configuration value is exactly "true" and the user
    // passes isAustin; a missing key yields the empty default, so the redirect is kept.
    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
      CharArrayWriter traceBuffer = new CharArrayWriter(1000);
      PrintWriter traceWriter = new PrintWriter(traceBuffer);
      jspError.printStackTrace(traceWriter);
      errorOutput = UtilBean.showError(ctx, traceBuffer.toString());
      traceWriter.close();
    }
  } catch (Throwable ignored) {
  } finally {
    // Any failure while logging or building the trace is swallowed, and this still prints
    // whichever output was last assigned.
    out.println(errorOutput);
  }
} finally {
// Order matters: database cleanup, then the timer is stopped, then a transaction is opened so that
// the perf-log dump and commit happen together. A failure rolls back and is logged, and cleanUp
// runs again in every case.
try {
  ctx.getDBContext().cleanUp();
  ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));                
  ctx.getDBContext().useTransaction();
  ctx.getPerfLog().dump();                
  ctx.getDBContext().commit();
} catch (Throwable jspError) {
    ctx.getDBContext().rollback();
    jspError.printStackTrace();
    Logger.getLogger("jsp.footer").error("Performance: rollback", jspError);
} finally {
    ctx.getDBContext().cleanUp();
}
  // teardown thread monitor
  FuzaoThread.unregisterThread();                  

}
// Without a pending forward, only the trailing newlines are written; otherwise the request is
// forwarded to the URL the context stored.
if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
out.write("\n");
out.write("\n");
out.write("\n");
} else {
  StringBuffer forwardParams = new StringBuffer("");
  HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
  // The first parameter is prefixed with "?" and the rest with "&". For example {a=1, b=2} gives
  // "?a=1&b=2", in HashMap iteration order. Keys and values are appended as they are.
  if (null != jspForwardParams && jspForwardParams.size() > 0) {
    int paramCount = 0;
    for (Map.Entry entry : (Set<Map.Entry>) jspForwardParams.entrySet()) {
      String key = (String) entry.getKey();
      String value = (String) entry.getValue();
      if (paramCount == 0) {
        forwardParams.append("?" + key + "=" + value + "");
      } else {
        forwardParams.append("&" + key + "=" + value + "");
      }
      paramCount++;
    }
  }
  // Clearing the buffer drops everything already written, which has to happen before forward.
  out.clear();
  pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + forwardParams.toString());
}

  }
  catch( Exception t ) {
    // Exceptions from context creation, the login forward or the final forward end here; buffered
    // output is discarded before the page context's error handling takes over.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(t);
  }
  finally {
    // Flushes output and returns the page context to the factory even after a return or an
    // exception.
    if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
