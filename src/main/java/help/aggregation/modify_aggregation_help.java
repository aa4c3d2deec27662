/*
 * Serves a fixed help page explaining how to modify an existing aggregation feed, wrapped in the
 * application's usual session, security, performance-log and database handling. A request sets
 * no-cache headers, finds or creates the per-session AustinContext, sends unauthenticated users to
 * the login page, and checks view access before writing the HTML. Any failure while rendering
 * becomes a script that moves the browser to the static error page. A finally block then closes
 * the performance log and commits or rolls back the database context. Last, the request is
 * forwarded if the GUI context holds a forward URL.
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
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

public class modify_aggregation_help extends HttpJspBase {

	/**
	 * Resource constant for this page; it supplies the page URL, page id and Austin-only flag, and
	 * labels the performance log entry.
	 */
	static int subMenu = ResourceList.HELP_SYSTEM_FEED_MODIFY;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/aggregation/modify_aggregation_help.jsp#1 $";
  static final String cvsTagName = "$Name$";
  private boolean _jspx_inited = false;

  /**
   * Synchronized so the flag flips once under concurrent first requests; setting the flag is all
   * this does.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are: no error page, a session is required, an 8192-character buffer, and
      // autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

ServletResponse responsetmp = response;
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
// These three headers stop browsers and proxies from caching the page, so a reload always runs the
// security checks again.
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache");
out.write("\n\n");
out.write("\n\n");
                
// Replaces the ISO-8859-1 type set above with the configured charset; it only takes effect because
// the buffer has not been flushed yet.
responsetmp.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
out.write("\n");

AustinContext ctx = null;
// Locking the session makes concurrent requests in one session share a single context instead of
// each creating its own.
synchronized(session) {
ctx = (AustinContext) pageContext.getAttribute( "ctx", PageContext.SESSION_SCOPE );
if (ctx == null) {

try {      
  // Failure to build the bean ends the request with a ServletException carrying the cause.
  ctx = (AustinContext) 
  Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext" );
} catch (Exception exc) {
  throw new ServletException(" Cannot create bean of class austin.context.AustinContext" , exc);
}

pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
}
}
out.write("\n");


// The login target is stored in the GUI context so the user can come back after signing in;
// returning here skips the perf-log and database finally block below.
if (!(((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid())) {
	HttpServletRequest fuzaoRequest = new FuzaoRequest(request);
	String gotoURL = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
	ctx.getGUIContext().setJSPForwardURL(gotoURL);

out.write("\n");

			// The buffer is cleared so the forward starts from empty output.
			out.clear();

			pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
			return;
}
try {

// Pairs with unregisterThread in the finally block, so the thread is always released even when
// rendering throws.
FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

new FuzaoRequest(request);
																					ctx.getPerfLog().reset();
																					// The same "Page::" plus URL key must be passed to
																					// end() later, or the timing will not match this
																					// begin().
																					ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

							// Access is checked against the page id with "__view" appended.
							// Sign-out, no-privilege and the other listed pages are never counted
							// as lacking privilege.
							boolean fNoPrivilege = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) 
																		&& (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
																		&& (!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))
																		&& (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
																		&& (subMenu != ResourceList.PAGE_OBJ_RENDERER)
																		&& (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
															          && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
							boolean fNoAustin = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

							// indexOf must be 0, so only ids that begin with HELP_ are exempt; an
							// id that has HELP_ further in is still invalidated when access fails.
							if((fNoPrivilege || fNoAustin)  && (ctx.getPageId(subMenu).indexOf("HELP_") != 0))
									ctx.setValid(false);
						  ctx.getGUIContext().setCurrentSubMenu(subMenu);
			ctx.getCompanyId();
			
out.write("\n\n");
out.write("\n");
out.write("\n");
// The script upper-cases a non-empty keyword and submits the search form, or shows an alert when
// the box is empty.
out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
out.print( HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH) );
out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>How can I modify an existing aggregation feed?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\nAny component of a feed can be modified by clicking on the appropriate part of the feed on the console.\nFeed components can also be modified using the Create/Edit section of the Aggregation Module.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
} catch (Throwable th) {
  // Default output for any failure: a script that replaces the top window with the static error
  // page.
  String destinationURL = "<script language=\"JavaScript\">\n" +
                                     "top.document.location.href = \"" +
                                     Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                                     "</script>\n";
   try {
    // AustinException is treated as expected and not logged here; every other throwable is logged.
    if (!(th instanceof AustinException))     {
      Logger logger = Logger.getLogger("jsp.footer");
      logger.error("Not an AustinException", th);
    }
    // Stack traces are shown only when configuration says exception_visible is "true" and the user
    // is an Austin user. "true".equals also copes with a null value.
    if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin() == true) {
      CharArrayWriter c = new CharArrayWriter(1000);
      PrintWriter p = new PrintWriter(c);
      th.printStackTrace(p);
      destinationURL = UtilBean.showError(ctx, c.toString());
      p.close();

    }
  } catch (Throwable ee) {
  } finally {
    out.println(destinationURL);
  }
 } finally {
   try {
     // Perf-log end and dump run inside a transaction so the dump is committed; if any step
     // throws, it is rolled back and logged instead.
     ctx.getDBContext().cleanUp();
     ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
     ctx.getDBContext().useTransaction();
     ctx.getPerfLog().dump();
     ctx.getDBContext().commit();
   } catch (Throwable t) {
     ctx.getDBContext().rollback();
     t.printStackTrace();
     Logger logger = Logger.getLogger("jsp.footer");
     logger.error("Performance: rollback", t);
   } finally {
     // Runs whether commit or rollback happened, so the database context is always cleaned up.
     ctx.getDBContext().cleanUp();
   }
   FuzaoThread.unregisterThread();
  } 

// With no forward requested, the page output stands as written.
if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {

out.write("\n");
out.write("\n");
out.write("\n");

		} else {
		// Builds a query string from the forward parameters. For example, a map holding a=1 and
		// b=2 gives "?a=1&b=2", in HashMap iteration order.
		StringBuffer params = new StringBuffer("");
		HashMap map = ctx.getGUIContext().getJSPForwardParams();
		if (null != map && map.size() > 0) {
			
			int i = 0;
			Iterator it = map.entrySet().iterator();
			while(it.hasNext()) {
			  Map.Entry pairs = (Map.Entry)it.next();
			  String key = (String)pairs.getKey();
			  String value =(String)pairs.getValue();
			  if (i == 0)
			    params.append("?" + key + "=" + value + "");
			  else
			  	params.append("&" + key + "=" + value + "");
			  i++;
			}
		}
			// Clearing fails if the buffer was already flushed, so forwarding needs the page
			// output to fit in the 8192-character buffer.
			out.clear();
			pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + params.toString());
	}
      } catch (Exception t) {
      // Buffered output is dropped before handing the exception to the container's page-exception
      // handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } catch (Error t) {
      // Errors are rethrown unchanged; any other throwable is wrapped in a ServletException.
      throw t;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flush and page-context release run on every path, including after a forward.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl)out).flush();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
