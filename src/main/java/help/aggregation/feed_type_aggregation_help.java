/*
 * Serves a help page that describes the data feed types, wrapped in the common session, access and
 * cleanup steps. A request first gets no-cache headers and the configured charset. It then fetches
 * or creates the session-scoped "ctx" context and forwards to the login page if that context's
 * security handler is not valid. Otherwise it registers the thread, starts a performance timer,
 * checks view access and writes the HTML. Any Throwable becomes a script that redirects to the
 * static error page. A finally block commits the performance log and unregisters the thread, and a
 * forward URL stored in the GUI context, if set, is followed with its parameters.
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

public class feed_type_aggregation_help extends HttpJspBase {

  /**
   * Every ctx lookup below is keyed by this value: the page URL, the page id, the access check and
   * the current submenu.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_FEED_TYPE;
  static final String cvsHeader = "$Header" + ": //depot/dev/release/4_2_0/main/public_html/help/aggregation/feed_type_aggregation_help.jsp#1 $";
  static final String cvsTagName = "$Name" + ":  $";

  private boolean _jspx_inited = false;

  /**
   * Synchronized so the flag flips once even if two requests arrive together; it has no other
   * effect.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {

    JspFactory _jspFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;


    try {
      _jspx_init();
      _jspFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments are: session required, an 8192-byte buffer and autoflush. The buffer keeps the
      // early newline writes uncommitted, so the later out.clear() calls before a forward can
      // still discard them.
      pageContext = _jspFactory.getPageContext(this, request, response, "", true, 8192, true);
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
      // declare response-headers to prevent page caching
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");


// Character set support: send the configured charset with the content type
response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");
 

  Object object = null;
  boolean isNew = false;

  // Locking the session stops two concurrent requests from the same session from each creating a
  // context and overwriting the other's attribute.
  synchronized(session) { 
    object = pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
    if ( object == null) { 
      isNew = true;
      try { 
        // Uses this page's class loader. A failure surfaces as a ServletException, which the
        // outermost catch passes to handlePageException.
        object = Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
      } catch( Exception e ) { 
        throw new ServletException(" Cannot create bean of class austin.context.AustinContext",e);
      } 
      pageContext.setAttribute ("ctx", object, PageContext.SESSION_SCOPE );
    } 
  } 

      out.write("\n");
  {
    // verify that client session is valid
    AustinContext ctx = (AustinContext)object;
    ISecurityAuthenticationHandler authH = (ISecurityAuthenticationHandler) ctx.getSecurityContext();
    // When the security handler is not valid, the requested URI is passed through validateGotoURL
    // and kept as the forward URL, so the user can return here after logging in.
    if (!authH.isValid() ) {
      HttpServletRequest xlRequest = new FuzaoRequest(request);

      // Getting the requests URI
      String requestURI = xlRequest.getRequestURI();
      // Storing the original page for redirection after login
      String pageToKeep = ctx.getGUIContext().validateGotoURL(requestURI);
      ctx.getGUIContext().setJSPForwardURL(pageToKeep);

		out.write("\n");
		
			// Drops the buffered output because a forward needs an uncommitted response. The
			// return skips the page body, but the outermost finally still flushes and releases the
			// page context.
			out.clear();
			pageContext.forward (Tools.getURL(ctx, 
	      ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); 
			return;
    }
  }


  AustinContext ctx = (AustinContext)object;
  try {
    // Paired with FuzaoThread.unregisterThread() at the end of the finally block below.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    new FuzaoRequest(request);
	
    ctx.getPerfLog().reset();
    // The label must match the one passed to end() in the finally block so the timing pairs up.
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    boolean hasAccessError = false;
    // hasAccessError is set only when subMenu is none of the excepted pages and the access handler
    // denies the action id built as page id plus "__view". For example, a page id "HELP_X" is
    // checked as "HELP_X__view".
    if (
        // no privilege
        (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) &&
        // sign out
        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) &&
        !((ISecurityAccessHandler)ctx.getSecurityContext()).
        hasAccess(ObjectActionInfo.getObjectActionId(
            ctx.getPageId(subMenu) +
            "__view"))
        &&        
        (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) &&
        (subMenu != ResourceList.PAGE_OBJ_RENDERER) &&
        (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) &&
        (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
       )
      hasAccessError = true;              
    // Pages flagged Austin-only are refused to any context whose isAustin() is false.
    boolean isAustinNoAccess = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin()); 
         
    // indexOf(...) != 0 means the page id does not begin with "HELP_". For example, "HELP_FEED"
    // gives 0, so ctx stays valid even when access fails and help pages never invalidate the
    // session.
    if ((hasAccessError || isAustinNoAccess)
        && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
      ctx.setValid(false);
    }
    
    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // The script uppercases the keyword before submitting and alerts on an empty one. The search
      // form it drives sits inside an HTML comment, so it is not rendered.
      out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      // The form action is resolved through HelpTools from the help-search resource id rather than
      // written as a fixed path.
      out.print( HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH )
 );
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      // The page's actual content: a static description of item, item-to-category map, category
      // tree and binary feeds.
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>What is a data feed type?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\nFeeds can be of the following types:\n<ul>\n  <li>Item feed\n  <li>Item to category map feed\n  <li>Category tree feed\n  <li>Image\n</ul>\n      </p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<b>Item feed</b><br>\nContains the essential descriptive information that describes each catalog item to be found within the product catalog.\n      </p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<b>Item to category map feed</b><br>\nMaps items that already exist in a catalog to a category tree that will be uploaded as part of the incoming data.\nCan also be used to upload a file that contains new items and the appropriate categorization information directly\ninto a new catalog. Any new category will be added \"on-the-fly\" and the category tree will be updated.\n      </p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<b>Category tree feed</b><br>\nIncludes a category hierarchy that is designed to organize all of the items within the catalog for easy browsing.\n      </p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<b>Binary Feed</b><br>\nFeed of binary files for each item in a catalog.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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

  } catch(Throwable e) {
    // This is the default error output: a script that sends the top window to the static error
    // page.
    String jspError = "<script language=\"JavaScript\">\n" +
       "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
       "</script>\n"; 

    try { 
    // Errors that are not AustinException are logged under "jsp.footer" before the error output is
    // chosen.
    if (!(e instanceof AustinException))  { 
      Logger.getLogger("jsp.footer").error("Not an AustinException",e);
    } 

    // The stack trace is shown only when the "exception_visible" setting is exactly "true" and
    // ctx.isAustin() holds. A missing setting yields "" and keeps the redirect script.
    if ("true".equals(Configuration.getValue("exception_visible", "")) && 
    ctx.isAustin()) { 
      CharArrayWriter cw = new CharArrayWriter(1000);
      PrintWriter pw = new PrintWriter(cw);
      // The trace is captured into a char buffer so UtilBean.showError can render it as page
      // content.
      e.printStackTrace(pw);

      jspError = UtilBean.showError(ctx,cw.toString());
      pw.close();
    } 
    } catch (Throwable ee) {
    } finally {
    // Runs even if logging or rendering above threw, whose Throwable the empty catch discards; so
    // some error output is always written.
    out.println(jspError);
    }
  }
  finally {
      try {
      // The page's database work is cleaned up first. useTransaction() then opens a separate
      // transaction so the performance dump is committed on its own.
      ctx.getDBContext().cleanUp();

      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      
      
      ctx.getDBContext().commit();
      } catch (Throwable e) {
        // A failed dump or commit is rolled back and logged, and the finally block cleans up the
        // DB context either way.
        ctx.getDBContext().rollback();
        e.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", e);
      } finally {
        ctx.getDBContext().cleanUp();
      }
    // Unregisters the thread even when the page failed, matching registerJSP above.
    FuzaoThread.unregisterThread();
  }

//  verify if there is a JSP forward to process
  if ( null == ctx || null == ctx.getGUIContext() || 
  		!ctx.getGUIContext().isJSPForwardSet()) {

      out.write("\n");
      out.write("\n");
      out.write("\n");
 return; 

  }
	HashMap map = null;
	StringBuffer requestParams = new StringBuffer("");
	// The forward parameters become a query string appended to the forward URL.
	map = ctx.getGUIContext().getJSPForwardParams();
	
	if ( null != map && map.size() > 0) {
		Set s = map.entrySet();
		Map.Entry me = null;
		String key = null;
		String value = null;
		
		int index = 0;
		for(Iterator iter = s.iterator(); iter.hasNext(); index++ ) {
			
			me = (Map.Entry)iter.next();
			key = (String)me.getKey();
			value = (String)me.getValue();
			
			// The first entry is prefixed with "?" and the rest with "&". For example, {a=1, b=2}
			// gives "?a=1&b=2", in HashMap iteration order, with keys and values appended as
			// given.
			if ( index == 0 ) {
				requestParams.append( new StringBuffer("").append("?")
                                            .append(key)
                                            .append("=")
                                            .append(value)
                                            .append("").toString() 
                                          );	
			} else {
				requestParams.append( new StringBuffer("").append("&")
                                            .append(key)
                                            .append("=")
                                            .append(value)
                                            .append("").toString() 
                                          );	
			}
						
		}	
		
	} 
	
	
// Clears the buffered page output before forwarding, as the response must not be committed yet.
out.clear();
pageContext.forward (ctx.getGUIContext().getJSPForwardURL() + 
                       requestParams.toString()); 

    } catch (Exception _ex) {
      // Discards any buffered output before handing the exception to the page context's error
      // handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null)
        pageContext.handlePageException(_ex);
    }
    finally {
      // Flushes the writer and releases the page context on every path, including the early
      // login-forward return.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl) out).flush();
      }
      if (_jspFactory != null)
        _jspFactory.releasePageContext(pageContext);
    }
  }
}
