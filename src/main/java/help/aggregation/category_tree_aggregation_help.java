/*
 * Serves a static help page that explains why a category tree must be chosen for an
 * item-to-category map feed. _jspService sets up the page context and a session-scoped context
 * bean, and it forwards unauthenticated users to the login page. It then checks view access,
 * writes the HTML and, on any failure, writes a script that sends the browser to an error page. A
 * finally block closes the performance timer, commits or rolls back the DB context and unregisters
 * the thread. Afterwards, if a forward URL was recorded on the GUI context, the buffered HTML is
 * dropped and the request is forwarded with a query string.
 */
package help.aggregation;

import austin.error.AustinException;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Configuration;
import austin.util.Const;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

public class category_tree_aggregation_help extends org.apache.jasper.runtime.HttpJspBase {
	
	// GLOBAL DEFINITIONS
	static int subMenu = ResourceList.HELP_SYSTEM_CATEGORY_TREE;
	static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/aggregation/category_tree_aggregation_help.jsp#1 $";
	static final String cvsTagName = "$Name$";
	
	private boolean _jspx_inited = false;
	/**
	 * Only flips the flag on the first call; no other setup happens here.
	 */
	public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
		if( !_jspx_inited ) {
		_jspx_inited = true;
		}
	}
	
	public void _jspService(HttpServletRequest request, HttpServletResponse  response)
	throws java.io.IOException, ServletException {
		JspFactory _jspxFactory = null;
		javax.servlet.jsp.PageContext pageContext = null;
		HttpSession session = null;
		Object page = null;
		Object config = null;
		Object exception = null;
		JspWriter out = null;
		category_tree_aggregation_help _jspx_page_this = this;
		Object _jspx_char_array = null;
		try {
			_jspx_init();
			_jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
			response.setContentType("text/html;charset=ISO-8859-1");
			// The 8192-character buffer is what lets out.clear() discard written output before a
			// forward later on; clearing fails once content has already been flushed.
			pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
			page = (Object)this;
			pageContext.getServletContext();
			config = pageContext.getServletConfig();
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
			// The no-cache headers make the browser request the page again, so the login check
			// below runs on every view.
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "-1");
			response.setHeader("Cache-Control", "no-cache");
			out.write("\n\n");
			out.write("\n\n");
			// Replaces the ISO-8859-1 content type set above with the charset from Const, before
			// any output has been flushed.
			response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
			out.write("\n");
			

        austin.context.AustinContext ctx = null;
        boolean _jspx_th_ctx_create0 = false;

      // Locking on the session stops two concurrent requests from each creating a context bean and
      // one overwriting the other in the session.
      synchronized (session) {
        ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null ){
          _jspx_th_ctx_create0 = true;
          try {
            ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
          }
          catch (Exception e) {
            throw new ServletException (" Cannot create bean of class " + "austin.context.AustinContext", e);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");
// For an invalid login, the requested URI is stored as the forward target, so the user returns
// here after signing in. The newline already written is cleared before forwarding, and the return
// skips thread registration and the performance log entirely.
if(! ((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() ){
	austin.appsvr.current.context.FuzaoRequest current = new austin.appsvr.current.context.FuzaoRequest(request);
	String gotoURL = ctx.getGUIContext().validateGotoURL(current.getRequestURI());
	ctx.getGUIContext().setJSPForwardURL(gotoURL);
	out.write("\n");
	
out.clear();
pageContext.forward(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

	return;
}

try {
	// Registration is paired with unregisterThread in the finally block below.
	austin.util.FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
	new austin.appsvr.current.context.FuzaoRequest(request);

	// The log is reset so the dump only covers this request; begin is matched by end with the same
	// "Page::" label in the finally block.
	ctx.getPerfLog().reset();
	ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

	// No-privilege and sign-out pages bypass the view permission check.
	boolean accessChecked = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
	boolean restricted = false;
	if (accessChecked) {
		// The permission id is the page id plus "__view", e.g. page id "X" gives "X__view";
		// without it the page counts as restricted.
		if (!((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))) {
			restricted = true;
		}

		//check private permission for ADMIN EFF COMPANY page
		if ((subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) || (subMenu == ResourceList.PAGE_OBJ_RENDERER) ||
				(subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)) {
			restricted = false;
		}

		if (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) {
			restricted = false;
		}
	}

	// True only when the page is flagged Austin-only and the current user is not Austin.
	boolean noAustinAccess = ctx.getPageAustinOnlyFlag(subMenu) && ctx.isAustin() == false;
	// indexOf(...) != 0 means the page id does not start with "HELP_". Help pages are therefore
	// never invalidated, and even when ctx is invalidated the rest of the page still renders.
	if ((restricted || noAustinAccess) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
		ctx.setValid(false);
	}
	ctx.getGUIContext().setCurrentSubMenu(subMenu);
	ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      // The search form posts to the help search page's URL, built from the context.
      out.print( austin.help.HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>Why do I have to choose a category tree during an aggregation?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\nThis only occurs if you chose to do an \"Item to category map feed\". While this step may seem confusing,\nit is actually quite intuitive. Since multiple category trees can be used for one catalog, it is necessary to\nspecify which of the category trees currently associated to the catalog should be used during this\nspecific import (feed). This means that the feed, when executed, will update all the items in the\ncatalog and make any necessary modification to the categorization of the items using the selected\ncategory tree (and none other).\n<br>\n<br>\nFor example, if an update was to modify the short description of all the items in a catalog that uses\ntwo category trees, the feed would update the short description of all the items, and modify the\ncategorization of the items relative the selected category tree only, leaving the categorization\nusing the other category trees untouched. Since in our example, no category tree has been specified\nfor this catalog, only the default category tree is available for selection.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
catch (Throwable t) {

	// Default error output: a script that moves the top window to the static error page.
	String header = "<script language=\"JavaScript\">\n";
	header = header + "top.document.location.href = \"" + austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n";
	header = header + "</script>\n";

	try {
		// Only exceptions that are not AustinException are logged here as unexpected.
		if (!(t instanceof AustinException)) {
			Logger.getLogger("jsp.footer").error("Not an AustinException", t);
		}
		// The stack trace replaces the redirect only when the config value is exactly "true" and
		// the user is Austin.
		if ((Configuration.getValue("exception_visible", "").equals("true")) && ctx.isAustin()) {
			java.io.CharArrayWriter cw = new java.io.CharArrayWriter(1000);
			java.io.PrintWriter epw = new java.io.PrintWriter(cw);
			t.printStackTrace(epw);
			header = austin.jspTools.UtilBean.showError(ctx, cw.toString());
			epw.close();
		}
	} catch (Throwable t2) {
			//Nothing
	} finally {
		// Printing in finally means some error output is written even if logging or formatting the
		// trace throws.
		out.println(header);
	}

} finally {
	try {

	    // The DB context is cleaned up first. The performance dump then runs in a transaction
	    // opened by useTransaction and committed afterwards.
	    ctx.getDBContext().cleanUp();

		ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
		ctx.getDBContext().useTransaction();
		ctx.getPerfLog().dump();
		ctx.getDBContext().commit();
	} catch (Throwable et) {
		// Any failure while ending or dumping the log rolls that transaction back, and cleanUp
		// still runs in the inner finally.
		ctx.getDBContext().rollback();
		et.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: rollback", et);
	} finally { 
		ctx.getDBContext().cleanUp();
	}

	austin.util.FuzaoThread.unregisterThread();
}

// This runs after the finally block, so a forward recorded anywhere during the page still takes
// effect. The first parameter gets "?" and the rest get "&"; for example {a=1, b=2} gives
// "?a=1&b=2", in HashMap iteration order.
if( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() ){
	StringBuffer jspForwardParamsStr = new StringBuffer("");
	HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
	if( null != jspForwardParams && jspForwardParams.size() > 0){
		int i=0;
		for( Iterator it = jspForwardParams.entrySet().iterator(); it.hasNext(); ){
			java.util.Map.Entry e = (java.util.Map.Entry)it.next();
			String name = (String)e.getKey();
			String value = (String)e.getValue();
			if( i==0){
				jspForwardParamsStr.append("?"+name+"="+value+"");
			}
			else{
				jspForwardParamsStr.append("&"+name+"="+value+"");
			}
			i++;
		}
	}
	// Clearing drops the HTML written so far, so only the forward target renders.
	out.clear();
	pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+ jspForwardParamsStr.toString());
}
else {
      out.write("\n");
      out.write("\n");
      out.write("\n");
}

		}catch( Exception ex ){
			// The buffer is emptied before handing the exception to the page context, so partial
			// page output does not mix with the error response.
			if (out != null && out.getBufferSize() != 0) {
				out.clearBuffer();
			}
			if (pageContext != null) {
				pageContext.handlePageException(ex);
			}
		}catch( Error err ){
			// Errors pass through unchanged; any other non-Exception throwable is wrapped in a
			// ServletException.
			throw err;
		}catch( Throwable ex ){
			throw new ServletException(ex);
		} finally {
			// Flushing before the page context is released pushes any remaining buffered output to
			// the response.
			if (out instanceof JspWriterImpl) {
				((JspWriterImpl) out).flush();
			}
			if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
		}
	}
}
