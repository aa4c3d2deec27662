/*
 * Serves a static help page about viewing alert setup, wrapped in the shared session context,
 * login check, access rules, performance logging and database commit. A request gets its page
 * context and writer, turns off caching, then fetches or creates a per-session context bean under
 * the session lock. An invalid login forwards to the login page and returns. Otherwise the thread
 * is registered, access rules may mark the context invalid, the HTML is written, and a finally
 * block closes the performance record, commits or rolls back, and unregisters the thread. A
 * forward URL left pending on the GUI context then replaces the buffered page.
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
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;

import java.beans.Beans;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

public class view_alerts_admin_help extends org.apache.jasper.runtime.HttpJspBase {

    /**
     * Key for this page in the context's lookups: page URL, page id, access check, performance
     * label and current submenu all derive from it.
     */
    static int subMenu = ResourceList.HELP_SYSTEM_VIEW_ALERTS;

    static final String cvsHeader =
            "$Header: //depot/dev/release/4_2_0/main/public_html/help/admin/view_alerts_admin_help.jsp#1 $";
    static final String cvsTagName = "$Name$";

    //
    // INITIALIZE
    //
    private boolean _jspx_inited = false;
    /**
     * Only flips the flag on the first call and does no other setup; being synchronized means
     * concurrent first requests see a single transition.
     */
    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
      if (!_jspx_inited) {
        _jspx_inited = true;
      }
    }

    //
    // SERVICE
    //
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws java.io.IOException, ServletException {

	HttpSession session = null;
	JspFactory _jspxFactory = null;
	PageContext pageContext = null;
	ServletContext application = null;
	ServletConfig config = null;
	JspWriter out = null;
	Object page = this;
	JspWriter _jspx_out = null;
  
    try {
		_jspx_init();
		_jspxFactory = JspFactory.getDefaultFactory();
		response.setContentType("text/html;charset=ISO-8859-1");
		// No error page URL, a session is required, an 8192-character buffer is used and it
		// autoflushes when full.
		pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
		application = pageContext.getServletContext();
		config = pageContext.getServletConfig();
		session = pageContext.getSession();
		out = pageContext.getOut();
		_jspx_out = out;
      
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
    
        // Together these stop browsers and proxies from reusing a stored copy, so each visit runs
        // the login and access checks again.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");
    
        out.write("\n\n");
        out.write("\n\n");

      response.setContentType("text/html; charset="+Const.CHARSET_VALUE);
    
        out.write('\n');
        
   	  austin.context.AustinContext ctx = null;
      // Scope 3 is session scope; holding the session lock makes the look-up-then-create step
      // atomic, so two concurrent requests in one session cannot each create and store a separate
      // context. A creation failure becomes a ServletException, which the outer catch hands to
      // handlePageException.
      synchronized (session) {
        ctx = 
      (austin.context.AustinContext)pageContext.getAttribute("ctx", 3);
        if (ctx == null){
          try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, 3);
        }
      }
   out.write('\n');
 // When the login is not valid, the requested URI is checked and saved as the forward URL,
 // buffered output is discarded, and the request goes to the login page. The return skips the
 // inner try, so no thread registration, performance logging or database commit happens; only the
 // outer finally runs.
 boolean valid = ((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid();
      if(!valid){
        HttpServletRequest fuzaoRequest = new FuzaoRequest(request);
        String forwardURL2 = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(forwardURL2);
   out.write('\n');

        out.clear();
        pageContext.forward(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
		return;
      }

    try {
      // Paired with unregisterThread in the inner finally, which runs however the page body ends.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
      // Reset clears any earlier record; the label built here must match the one passed to end in
      // the finally block.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

      // VALIDATION
      
      boolean authorizationFailure = false;
      
     	  //ensure is not accessing a admin page and is not logout or no
      	  //privilage page (you need to be able to see those pages).
    	  if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
      	      !((austin.security.interfaces.ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")) &&
    	        (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
    	        (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
    	        (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
    	        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
          ) 
    	  {
    	      //set failure if not hitting the allowed pages and no privilages.
    		  authorizationFailure = true;
    	  }
    	   
    	  //determine if page is admin only
    	  boolean onlyAustin = ctx.getPageAustinOnlyFlag(subMenu);
    	  //ensure user does not hit any austin only pages
    	  if (onlyAustin && !ctx.isAustin())
    	  {
    		  authorizationFailure = true;
    	  }
    	
    	  // Failure comes from either of two separate conditions: no "__view" permission for the
    	  // page id outside the listed page exceptions, or a page flagged only for isAustin users
    	  // when the context is not such a user.
    	  if (authorizationFailure)
    	  {
        	  //does not happen in case of help page.
        	  if((ctx.getPageId(subMenu)).indexOf("HELP_") != 0 )
        	  {
        		  // indexOf not equal to 0 means the page id does not start with "HELP_", so only
        		  // non-help pages invalidate the context. The page body below is written in every
        		  // case; this only changes the context's state.
        		  ctx.setValid(false);
        	  }
    	  }
      
      // execute this menu ----------------------------------------------------------
      ctx.getGUIContext().setCurrentSubMenu(subMenu);
  
      ctx.getCompanyId(); // ensure pulled out
  
   out.write("\n\n");
   out.write("\n");
   out.write("\n");
   // Page header; isStringValid rejects only null or empty text, and search_text upper-cases the
   // keyword before submitting. The search table sits inside an HTML comment, so browsers do not
   // show it.
   out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
   // Search form action comes from the help search resource, resolved against the current context.
   out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
   out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
   // The help answer itself, written as fixed HTML.
   out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>How can I view how alerts have been setup?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nLook into <b>Management | Alerts | Alert Console</b>.\n<br>\n<br>\nThe Alert Console is the area where all alerts are managed in Quillon. From this\n    screen, it is possible to subscribe to alerts and browse through alerts\nthat have been triggered. It is also where alerts can be configured and users\ncan be associated to specific alerts.\n<br>\n<br>\nThe Alert Console is broken down into multiple sections that correspond to the\nvarious functional areas of the application. The sections also match the\ndifferent alerts available in the toolbar at the left of the screen.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
        // Default reply is a script sending the top window to the static error page; it replaces
        // the normal page for any Throwable from the body.
        String errorFwd = "<script language=\"JavaScript\">\n"+
                          "top.document.location.href = \"" +
                          Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n"+
                          "</script>\n";
        try {
            // Only exceptions outside AustinException are logged here.
            if (!(t instanceof AustinException))
                Logger.getLogger("jsp.footer").error("Not an AustinException", t); 
            // A stack trace is shown instead of the redirect only when the "exception_visible"
            // setting is exactly "true" and the context's isAustin check passes. Any failure while
            // building this output is swallowed, and the finally still prints errorFwd.
            if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
                java.io.CharArrayWriter cw = new java.io.CharArrayWriter(1000);
                java.io.PrintWriter pw = new java.io.PrintWriter(cw);
                t.printStackTrace(pw);
                errorFwd = UtilBean.showError(ctx, cw.toString());
                pw.close();
            } 
        } catch (Throwable t2) {
        } finally {
            out.println(errorFwd);
        }
    } finally {
        // Order matters: the performance record is ended, then useTransaction is called before
        // dump, so the dump falls inside the transaction that commit or rollback closes. Any
        // failure rolls back and is logged; cleanUp runs again in the finally either way.
        try {
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
        } catch (Throwable t2) {
            ctx.getDBContext().rollback();
            t2.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback", t2);
        } finally {
            ctx.getDBContext().cleanUp();
        }
        // Ends the thread registration made at the start of the inner try.
        FuzaoThread.unregisterThread();
    }

            // Handles a forward requested while the page ran. Map entries become a query string:
            // the first gets "?" and the rest "&", so {a=1, b=2} gives "?a=1&b=2" in HashMap
            // iteration order, with keys and values appended unencoded.
            if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
                StringBuffer params = new StringBuffer("");
                HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
                if (null != forwardParams && forwardParams.size() > 0) {
                    Set set = forwardParams.entrySet();
                    Iterator iterator = set.iterator();
                    String key = "";
                    String value = "";
                    Map.Entry mapEntry = null;
                    for (int i=0; iterator.hasNext(); i++) {
                        mapEntry = (Map.Entry)iterator.next();
                    			key = (String)mapEntry.getKey();
                    			value = (String)mapEntry.getValue();
                        if(i==0)params.append("?"+key+"="+value+"");
                        else 
                        	params.append("&"+key+"="+value+"");
                    }
                }
                // Discards the buffered page so only the forward target's output is sent; clear
                // throws IOException once the buffer has already been flushed to the client, and
                // that exception reaches the outer catch.
                out.clear();
                pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + params.toString());
            } else {




   out.write("\n");
   out.write("\n");
   out.write("\n");
} } catch (Exception ex) {
    // Buffered partial output is dropped before handlePageException deals with the exception.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(ex);
  } finally {
    // Runs after every path, including the login forward and return: pending output is flushed,
    // and the page context goes back to the factory.
    if (_jspx_out instanceof JspWriterImpl)
      ((JspWriterImpl)_jspx_out).flush();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
