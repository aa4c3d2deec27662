/*
 * Serves a help page describing the user's home page. Each request reuses or creates the session's
 * AustinContext under the session lock. An unauthenticated user is forwarded to the login page
 * after the requested URL is stored for later. Otherwise the page body is wrapped in thread
 * registration and perf-log timing, renders HTML that includes HelpTools URLs, and finishes with
 * database cleanup and commit. Afterwards, a forward URL set on the GUI context redirects the
 * request with its parameters appended as a query string.
 */
package help.home;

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

/**
 * This class represents the class file for the home help JSP
 */
public class home_help extends HttpJspBase {


  //
  // STATIC VARIABLES
  //

  static int subMenu = ResourceList.HELP_SYSTEM_HOME;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/home/home_help.jsp#1 $";
  static final String cvsTagName = "$Name$";

  /**
   * Guards the one-time init below; it is set once and never cleared.
   */
  private boolean _jspx_inited = false;

  /**
   * Synchronized so concurrent first requests see a single transition of the flag; it does no
   * other setup.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (! _jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Every request passes through here; the outer finally always releases the page context,
   * including on the early returns after a forward.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;




    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments mean no error page URL, a session is required, an 8192-char buffer, and
      // autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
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

            // Three no-cache headers cover HTTP/1.0 and HTTP/1.1 caches, so a help page reached
            // after logout isn't served from cache.
            response.setHeader("Pragma", "no-cache");
            response.setHeader("Expires", "-1");
            response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      
  // Replaces the ISO-8859-1 type set above; this still takes effect because only a few newlines
  // sit in the 8192-char buffer and the response is not yet committed.
  response.setContentType("text/html" +"; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

    Object __context = null;
    boolean isNew0 = false;
    // Locking the session stops two parallel requests of one session from each creating a context
    // and overwriting the other's "ctx" attribute.
    synchronized (session) {
      __context = pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (__context == null) {
        isNew0 = true;
        try {
          // Any instantiation failure is rethrown as ServletException and reaches the outer catch,
          // which hands it to handlePageException.
          __context = Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
        } catch (Exception exc) {
        throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", __context, PageContext.SESSION_SCOPE);
      }
    }
    AustinContext austinContext = (AustinContext) __context;

      out.write("\n");

// The security context is cast to the authentication interface here and to the access interface
// below, so it must implement both.
if (!((ISecurityAuthenticationHandler) austinContext.getSecurityContext()).isValid()) {

  // The URI is taken from the wrapped request and validated before being stored, so the login page
  // can send the user back here.
  HttpServletRequest freq = new FuzaoRequest(request);
  String url = freq.getRequestURI();
  url = austinContext.getGUIContext().validateGotoURL(url);
  austinContext.getGUIContext().setJSPForwardURL(url);
  
      out.write("\n");
      // The buffer must be cleared before forwarding, since forward fails once output is
      // committed; the return skips the perf-log block and its finally.
      out.clear(); pageContext.forward(Tools.getURL(austinContext, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

      return;


} else {
  try {
    // Pairs with unregisterThread in the finally below, which runs even if anything after this
    // line throws.
    FuzaoThread.registerJSP(austinContext.getPageURL(subMenu));
    HttpServletRequest freq = new FuzaoRequest(request); 
    // Reset clears earlier entries for this context; the section label must match the one passed
    // to end() in the finally.
    austinContext.getPerfLog().reset();
	austinContext.getPerfLog().begin("Page::" + austinContext.getPageURL(subMenu));
	
    // True only when the page is not in the exempt list and the user lacks the "<pageId>__view"
    // action. For example, a missing view right on a non-exempt page gives true.
    boolean noAccess = subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && 
        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT && !((ISecurityAccessHandler) austinContext.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(austinContext.getPageId(subMenu) +"__view")) &&
        subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
        subMenu != ResourceList.PAGE_OBJ_RENDERER &&
        subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
        subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
    // True when the page is flagged for Austin users only and the current user is not one.
    boolean austinOnly = austinContext.getPageAustinOnlyFlag(subMenu) && 
               !austinContext.isAustin();
    // help pages stay reachable regardless of access rights
    if ((noAccess || austinOnly) && austinContext.getPageId(subMenu).indexOf("HELP_") != 0) {
      // Marks the context invalid but does not stop rendering; the rest of this page is still
      // written.
      austinContext.setValid(false);
    }
    // This will be used to highlight sub menu
    austinContext.getGUIContext().setCurrentSubMenu(subMenu);
    int companyId = austinContext.getCompanyId();
    
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // The inline search_text script rejects null or empty input with an alert; otherwise it
      // uppercases the keyword and submits search_form.
      out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n	if (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n				        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      // The search form's action is resolved per context from the help-search resource id.
      out.print( HelpTools.getURL(austinContext, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n				            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\"><br>\n      <p>Home Page</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>This is a user's home page on the Contoso application. It is fully configurable,\n         and many versions of the home page might be saved to serve different information\n         to the user when s/he logs into the application.</p><br>\n      </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>The \"my pages\" list in the third left hand side navigation module on the application\n         interface provides the user instant access to any of the versions of the home page that\n         that user has configured and saved</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>Further help on how to configure the home page and the available options, can be found\n         under the ");
      // HelpTools builds the anchor to the customize help page with the given link text.
      out.print( HelpTools.getLink(austinContext, ResourceList.HELP_SYSTEM_CUSTOMIZE, "customize home section"));
      out.write("</p><br>\n    </td>\n  </tr>\n</table>\n\n");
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
    } catch (Throwable t) {
    // The fallback response is a script that moves the top window to the static error page, so the
    // error replaces any enclosing frameset.
    String errorLocation = Tools.getURL(austinContext, ResourceList.PAGE_OBJ_STATIC_ERROR);
    String jumpTo = (new StringBuffer())
	    		.append("<script language=\"JavaScript\">\n")
	    		.append("top.document.location.href = \"")
	    	    .append(errorLocation)
	    	    .append("\"\n")
	    	    .append("</script>\n").toString();
    try {
    	// AustinException is not logged here; every other Throwable is logged to "jsp.footer" with
    	// its stack trace.
    	if ((!(t instanceof AustinException))) { 
    		Logger.getLogger("jsp.footer").error("Not an AustinException", t); 
    	}
	    // The default "" makes a missing setting count as off. The stack trace is shown only when
	    // the setting is exactly "true" and the user isAustin.
	    if ("true".equals(Configuration.getValue("exception_visible", "")) && austinContext.isAustin()) {
	      CharArrayWriter cw = new CharArrayWriter (1000);
		  PrintWriter pw = new PrintWriter (cw);
		  t.printStackTrace(pw);
		  jumpTo = UtilBean.showError(austinContext, cw.toString());
		  pw.close();
	    }
    } catch ( Throwable ts ) {
    } finally {
    	// Runs even if logging or showError threw, since the catch above discards those errors;
    	// the redirect script or error view is always printed.
    	out.println(jumpTo);
	}
    } finally {
      // The DB context is cleaned up before perf data is handled. dump sits between useTransaction
      // and commit, so any database work it does is committed together or rolled back by the
      // catch.
      try {
        austinContext.getDBContext().cleanUp();
        austinContext.getPerfLog().end("Page::" + austinContext.getPageURL(subMenu));
        austinContext.getDBContext().useTransaction();
        austinContext.getPerfLog().dump();
        austinContext.getDBContext().commit();
      } catch ( Throwable ts ) {
        austinContext.getDBContext().rollback();
        ts.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", ts);
      } finally {
        // Cleanup runs again whether the commit succeeded or the rollback path ran.
        austinContext.getDBContext().cleanUp();
      }
      // Outside the inner try, so it runs after the DB steps even when they failed.
      FuzaoThread.unregisterThread();
    }
  }
    
    // Reached only after a normal render, because the login branch returned earlier; a forward URL
    // set during the page takes over the response.
    if (null != austinContext 
        && null != austinContext.getGUIContext()) {
      if (austinContext.getGUIContext().isJSPForwardSet()) {
        StringBuffer sbParams = new StringBuffer("");
        HashMap hmParams = austinContext.getGUIContext().getJSPForwardParams();

        if (null != hmParams
            && hmParams.size() > 0) {
          // The counter picks the separator: the first entry gets "?" and later ones "&". For
          // example, {a=1, b=2} gives "?a=1&b=2", in HashMap iteration order. A null or empty map
          // leaves the string "".
          int i = 0;
          Set set = hmParams.entrySet();
          Iterator iterator = set.iterator();
          while (iterator.hasNext()) {
            Map.Entry mEntry = (Map.Entry) iterator.next();
            String key = (String) mEntry.getKey();
            String val = (String) mEntry.getValue();
            if (i == 0) {
              sbParams.append("?" + key + "=" + val + "");
            }
            else {
              sbParams.append("&" + key + "=" + val + "");
            }
            i++; // always increment the counter
          }
        }
      
      // Clearing drops the HTML rendered above, so only the forward target's output reaches the
      // client.
      out.clear(); pageContext.forward(austinContext.getGUIContext().getJSPForwardURL() + sbParams.toString());

      return;
      }
    }
  

      out.write("\n");
      out.write("\n");
      out.write("\n");
    } catch (Exception e) {
      // Buffered partial output is discarded before the exception is handed to the page context's
      // error handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(e);
    } finally {
      // Flushes whatever is still buffered once the body has been written.
      if (out instanceof JspWriterImpl) {
	((JspWriterImpl)out).flush();
      }
      // Returns the page context to the factory; the null check covers a failure before
      // getPageContext returned.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
