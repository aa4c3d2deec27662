/*
 * Serves a help page that tells administrators where and how alerts are set up, built on the
 * HttpJspBase servlet base class. Each request gets or creates the session's AustinContext. If the
 * user is not authenticated, it stores the current URI as the post-login target and goes to the
 * login page. Otherwise it checks view access, writes the static help HTML and times the page in
 * the context's performance log. A failure while rendering becomes a script that sends the top
 * window to a static error page, or a stack trace display when configured. Afterwards it cleans up
 * the database context and commits the performance data, then follows any forward URL stored in
 * the GUI context, with its parameters appended as a query string.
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

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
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

public class setup_alerts_admin_help extends HttpJspBase {
  /**
   * Resource id of this page; the context uses it to look up the page URL, the page id and the
   * Austin-only flag, and it becomes the current sub-menu.
   */
  static int subMenu=ResourceList.HELP_SYSTEM_SETUP_ALERTS;

  /** $Header: //depot/dev/release/4_2_0/main/public_html/help/admin/setup_alerts_admin_help.jsp#1 $ */
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/admin/setup_alerts_admin_help.jsp#1 $";
  /** $Name$ */
  static final String cvsTagName = "$Name$";

  public setup_alerts_admin_help( ) {
  }

  private boolean _jspx_inited = false;

  /**
   * Synchronized so that concurrent first requests see a single change of the flag; the method
   * does nothing beyond setting it once.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
                throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The page context has a session, an 8192-character buffer and auto-flush; the empty string
      // gives no error page URL, so page exceptions reach handlePageException in the outer catch.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
      out.write("\n\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      // These three headers together tell browsers and proxies not to keep a copy, so each visit
      // runs the login and access checks again.
      response.setHeader("Pragma","no-cache");
      response.setHeader("Expires","-1");
      response.setHeader("Cache-Control","no-cache");
      
      out.write("\n\n");
      out.write("\n\n");
 // Sets the content type again, replacing the ISO-8859-1 value set earlier with the configured
 // charset constant.
 response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');

AustinContext ctx = null;
// Locking on the session stops two concurrent requests of one session from each creating and
// storing their own context bean.
synchronized(session) {
  if ((ctx = (AustinContext)pageContext.getAttribute("ctx",pageContext.SESSION_SCOPE)) == null) {
    try {
      ctx = (AustinContext)Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
    }
    catch (Exception e) {
      // A failed bean creation ends the request with a ServletException that wraps the cause.
      throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", e);
    }
    pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
  }
  
}
      out.write('\n');

HttpServletRequest fuzaoRequest = null;

 // check if user is authenticated
 boolean loginReset = !((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid();
 // When the security context reports the session as not valid, the requested URI is checked with
 // validateGotoURL and saved as the forward URL, so the user can come back here after login.
 if (loginReset) { 
     fuzaoRequest = new FuzaoRequest(request);
	 // setup the redirection for when they login:
		String redirectLocation = ctx.getGUIContext().validateGotoURL( fuzaoRequest.getRequestURI() );
		ctx.getGUIContext().setJSPForwardURL(redirectLocation );
 }

	if ( loginReset ) {
      out.write('\n');
 // Clearing the buffered newlines lets the forward send only the login page; this works only while
 // the 8192-character buffer has not yet been flushed.
 out.clear();
 pageContext.forward( Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
	}
	else { 
	try {
	// Registers the page with the current thread; the finally below unregisters it on every path
	// through this branch, including exceptions.
	FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	fuzaoRequest = new FuzaoRequest(request);
	// The reset and begin here pair with the end call in the finally, which closes the same
	// "Page::" label.
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
	boolean isInvalidAustinPaeg = false;
	
	// test just DB objects not link and static pages
	boolean permissionDenied = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
	&& (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
	&& (!((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess( ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) ) 
	&& (!(subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY))
	&& (!(subMenu == ResourceList.PAGE_OBJ_RENDERER))
	&& (!(subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP))
	&& (!(subMenu == ResourceList.PAGE_OBJ_SIGN_OUT));

	// A page flagged as Austin-only is also treated as invalid when the context's isAustin check
	// fails.
	if (//other perm problems
		 (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()) ) {
		isInvalidAustinPaeg = true;
	}
	// Either failure clears the context's valid flag unless the page id starts with HELP_; the
	// rest of the page is still written in this request.
	if ((permissionDenied || isInvalidAustinPaeg) && !ctx.getPageId(subMenu).startsWith("HELP_")) { // help pages are never invalidated
		ctx.setValid(false); // invalidate the context
	}
	
	ctx.getGUIContext().setCurrentSubMenu(subMenu);
	
	ctx.getCompanyId();
	

      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      // The form action comes from the help search resource id; the whole form sits inside an HTML
      // comment, so browsers do not show it.
      out.print(HelpTools.getURL(ctx,ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>Where can I setup alerts?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nLook into <b>Management | Alerts | Alerts Subscribe</b>.\n<br>\n<br>\nAlerts can be individually set up for each users through the Alerts Subscribe\nscreen. The steps involved in setting up an alert are outlined below.\n<br>\n<br>\nFirst, an event group must be selected. Groups available correspond to the\nfunctional areas of the application, including:\n<ul>\n<li>Aggregation\n<li>Catalog Management\n<li>Syndication\n<li>Order Management\n<li>Util\n</ul>\nSecond, an event type defines the precise nature of the alert to be configured.\nThe list of event types is dependent upon the group selected in the first step.\n<br>\n<br>\nThe third step allows to specify additional parameters that will make an alert\nbe triggered only under very specific circumstances. In this example, it is\npossible to alert on all items added, but it is also possible to alert only\nif a specific or a group of SKU is added, or only on those that are added\nto a specific or a group of catalogs, or only those whose price corresponds\nto the rule entered.\n<br>\n<br>\nOne or multiple rules can be used, and the entire step can also be skipped\nif no parameters are necessary.\n<br>\n<br>\nThe following steps is used to provide an easy to locate alert description.\nThis is useful when reviewing a long list of pre-configured alerts and\nallows to rapidly locate the desired alert.\n<br>\n<br>\nFinally, the last two step allow to complete the alert configuration by\nspecifying which groups of users or which specific users should be notified\nwhen the alert is triggered.\n<br><br>\nNote: The user setting up the alert is automatically subscribed for that alert,\nand therefore a user who selects their own name from the user list while\nsubscribing to an alert will get that alert twice!\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n\n\n            <p>&nbsp;</p>\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write("\n\n");
      out.write('\n');
	} catch (Throwable e) {
	   // handle the exception
	   String header = "<script language=\"JavaScript\">" + 
				 "\ntop.document.location.href = \"" + 
				 Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
			"</script>\n";
	   // Throwables that are not an AustinException are logged. Any error while building the
	   // message is ignored, and the finally still prints whichever header was built.
	   try {
		 if (!(e instanceof AustinException)) {
		   Logger.getLogger("jsp.footer").error("Not an AustinException", e);
		 }
		 // The redirect script is replaced by a stack trace only when the exception_visible
		 // setting is exactly "true" and the isAustin check passes. The trace is captured in a
		 // growable buffer that starts at 1000 characters.
		 if ("true".equals(Configuration.getValue("exception_visible", "")) 
			  && ctx.isAustin()) {
		   CharArrayWriter chrs = new CharArrayWriter(1000);
		   PrintWriter pw = new PrintWriter(chrs);
		   e.printStackTrace(pw);
		   header  = UtilBean.showError(ctx, chrs.toString());
		   pw.close();
		 }
		}
		catch (Throwable ee) {} // just ignore
		finally {
		  // final output
		  out.println(header);
		}
	} finally {
	  // The performance timing ends only after the first cleanUp, so the time it records includes
	  // that cleanup.
	  try {
		 ctx.getDBContext().cleanUp();

		 ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
		 // The transaction opens after timing ends, so the log dump and the commit form one unit;
		 // a failure anywhere here rolls it back and is logged.
		 ctx.getDBContext().useTransaction(); // begin a transaction
		 ctx.getPerfLog().dump();
		 ctx.getDBContext().commit(); // commit any db work
	  } catch(Throwable e) {
		 ctx.getDBContext().rollback();
		 e.printStackTrace();
		 Logger.getLogger("jsp.footer").error("Performance: rollback", e);
	  } finally {
		 // Cleanup runs again after both a commit and a rollback.
		 ctx.getDBContext().cleanUp();
	  }
			// Undoes the registerJSP call made at the start of this branch.
			FuzaoThread.unregisterThread();
	}
 // A forward URL set on the GUI context during the page replaces the page's trailing output.
 if ( null != ctx && null != ctx.getGUIContext() &&
		ctx.getGUIContext().isJSPForwardSet()  ) {
		 // forward to the correct page
		 StringBuffer params = new StringBuffer("");
		 // add the parameters
		 HashMap redirectParams = ctx.getGUIContext().getJSPForwardParams();
		 if ( null != redirectParams && redirectParams.size() > 0 ) {
			 int i = 0;
			 // The counter puts "?" before the first pair and "&" before the rest; for example,
			 // entries a=1 and b=2 give "?a=1&b=2", in HashMap iteration order and without URL
			 // encoding.
			 for (Iterator it = redirectParams.entrySet().iterator(); it.hasNext();i++) {
				Map.Entry me = (Map.Entry)it.next();
				String key = (String)me.getKey();
				String val = (String)me.getValue();
				// add the parameter
				if ( i == 0 )
					params.append( "?" + key + "=" + val  + "");
				else
					params.append( "&" + key + "=" + val  + "");
			}
		} 
		 // Buffered page output is discarded so that only the target page is sent.
		 out.clear();
		 pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + params.toString());
 } else {
      out.write('\n');
      out.write('\n');
      out.write('\n');
 }
	} // end else !loginReset
 
return;
 } catch (Exception e) {
			// Discards partial output before handlePageException, so the error response is not
			// mixed with half a page.
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (pageContext != null) pageContext.handlePageException(e);
		} catch (Error e) {
			// Errors are rethrown unchanged; any other throwable that is not an Exception is
			// wrapped in a ServletException.
			throw e;
		} catch (Throwable t) {
			throw new ServletException(t);
		} finally {
			// Flushes before releasing the page context to the factory, because the writer belongs
			// to that context.
			if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
			if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
		}
  }
}
