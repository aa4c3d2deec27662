/*
 * Serves a static help page about catalog rollback, wrapped in the session, security,
 * performance-log and database steps shared with other pages. _jspService gets a page context and
 * finds or creates the session-scoped context bean. It forwards unauthenticated users to the login
 * page, otherwise writes the help HTML inside a try block. That block's catch prints an error
 * script, and its finally ends the performance log and commits or rolls back the database context.
 * Afterwards any forward URL left pending on the GUI context is followed, with a query string
 * built from its parameter map.
 */
package help.content;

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

public class Rollback extends HttpJspBase {

	/**
	 * Key for every per-page lookup below: page URL for thread registration and performance-log
	 * labels, page id for the view-access check and the HELP_ prefix test. It is static and not
	 * final, so a change applies to all requests.
	 */
	static int subMenu = ResourceList.HELP_SYSTEM_ROLLBACK;
	static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/content/Rollback.jsp#1 $";
	static final String cvsTagName = "$Name$";

        private boolean _jspx_inited = false;

        /**
         * Synchronized so concurrent first requests set the flag once; it does no other work.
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
        javax.servlet.jsp.PageContext _jspx_page_context = null;


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // No error page URL, session required, an 8192-character buffer and autoflush;
            // out.clear() before a forward works only while that buffer has not yet been flushed.
            pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
            _jspx_page_context = pageContext;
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
out.write("\n\n");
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

		// Set before any buffered output reaches the client, so the headers can still be changed.
		response.setHeader("Pragma","no-cache"); //HTTP 1.0
		response.setHeader ("Expires", "-1"); //prevents caching at the proxy server
		response.setHeader("Cache-Control", "no-cache"); //HTTP 1.1

out.write("\n\n");
out.write("\n\n");
 ((ServletResponse) response).setContentType("text/html; charset=" + Const.CHARSET_VALUE);


out.write("\n");
 {
AustinContext ctx;
// Locking the session makes lookup, creation and storing one step, so two concurrent requests of
// one session end up sharing one context bean.
synchronized (session) {
      ctx = (AustinContext) _jspx_page_context.getAttribute("ctx", PageContext.SESSION_SCOPE);
      if (ctx == null){

        try {
          ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
        }
        catch (Exception exc) {
          // Wrapped as a ServletException, which the outer catch hands to handlePageException.
          throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
        }

        _jspx_page_context.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
      }
}
      AustinContext austin_ctx = ctx;

out.write("\n");
// For an invalid security context the requested URI is checked and stored as the forward target
// for after login. Buffered output is dropped and the request forwards to the login page. The
// return comes before the try below, so the cleanup and thread unregistering are not reached on
// this path.
if (!((ISecurityAuthenticationHandler)austin_ctx.getSecurityContext()).isValid()) {

      HttpServletRequest myRequest = new FuzaoRequest(request);
      String gotoURL = austin_ctx.getGUIContext().validateGotoURL(myRequest.getRequestURI());

      austin_ctx.getGUIContext().setJSPForwardURL(gotoURL);

      out.write("\n");
      out.clear();
      pageContext.forward(Tools.getURL(austin_ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
    }

try {
      // Binds this page's URL to the current thread; unregisterThread in the finally below
      // releases it.
      FuzaoThread.registerJSP(austin_ctx.getPageURL(subMenu));
      HttpServletRequest myRequest = new FuzaoRequest(request);
      // Reset clears earlier timings; the label passed to begin must equal the one passed to end
      // in the finally, both built from the same page URL.
      austin_ctx.getPerfLog().reset();
      austin_ctx.getPerfLog().begin("Page::" + austin_ctx.getPageURL(subMenu));
      // True when the user lacks the page id plus "__view" action and subMenu is none of the
      // listed exempt pages.
      boolean showNoPrivilegeFlag = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE)
                                 && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
                                 && !((ISecurityAccessHandler)austin_ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(austin_ctx.getPageId(subMenu) + "__view"))
&& (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
&& (subMenu != ResourceList.PAGE_OBJ_RENDERER)
&& (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
&& (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

      // Also true for a page flagged for Austin users only when the current user is not one.
      boolean showNoAustinPrivilegeFlag = austin_ctx.getPageAustinOnlyFlag(subMenu) && !austin_ctx.isAustin();
      // indexOf == 0 means the page id starts with HELP_: "HELP_X" gives 0 and is never
      // invalidated, while "ADM_X" gives -1 and is invalidated if either flag is set. The page
      // still renders on this request.
      if ((showNoPrivilegeFlag || showNoAustinPrivilegeFlag) && (austin_ctx.getPageId(subMenu).indexOf("HELP_") != 0)) {
        austin_ctx.setValid(false);
      }

      austin_ctx.getGUIContext().setCurrentSubMenu(subMenu);
      austin_ctx.getCompanyId();

out.write("\n\n");
out.write("\n");
out.write("\n");
out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
// Inserts the help-search URL into the form action inside the header markup.
out.print( HelpTools.getURL(austin_ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
// Body text and screenshot for the rollback help topic; it has no dynamic parts.
out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>Catalog Rollback</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nThe Catalog Rollback function allows a catalog to be reverted to an previous version. Catalog Rollback\nwithin Catalogix will perform the following functions in rolling your catalog back:\n<ul>\n  <li>Reverts back all item attributes and item category assignments.</li>\n  <li>WILL NOT revert to previous versions of the catalog specification or of the category tree(s) associated with the catalog.</li>\n</ul>\nAccording to the screen shot below, the user needs to only select the catalog and the version to rollback to.\nChoosing the version restores the catalog to that point in time.\n<br>\n<br>\nFor example:\n<ul>\n  <li>Choosing \"First Version\" will restore the catalog to an empty initial state.</li>\n  <li>Choosing \"Catalog upload to database from file\" will restore the catalog to the state immediately after an aggregation.</li>\n  <li>Choosing \"Manual changes on catalog on ...\" will restore the catalog to the state immediately after that time period.</li>\n</ul>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n\t\t<img src='../images/content/rollback.gif' width=\"465\" height=\"199\">\t\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
catch (Throwable exc) {
      // The default error output is a script that moves the top window to the static error page.
      String errorMessage = "<script language=\"JavaScript\">\n" +
                            "top.document.location.href = \"" + Tools.getURL(austin_ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                            "</script>\n";
      try {
        // AustinException instances are not logged here; any other throwable is logged with its
        // stack trace.
        if (!(exc instanceof AustinException)) {
          Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
        }

        // Only when the configuration value is exactly "true" and the user is an Austin user does
        // a formatted stack trace replace the redirect script.
        if ("true".equals(Configuration.getValue("exception_visible", ""))) {
          if (austin_ctx.isAustin()) {
            // Collects the stack trace as text; 1000 is only the starting capacity, and the writer
            // grows as needed.
            CharArrayWriter cwriter = new CharArrayWriter(1000);
            PrintWriter writer = new PrintWriter(cwriter);
            exc.printStackTrace(writer);
            errorMessage = UtilBean.showError(austin_ctx, cwriter.toString());
            writer.close();
          }
        }
      }
      catch (Throwable t) {}
      finally {
        out.println(errorMessage);
      }
    }
    finally {
      // Order matters: the performance entry is ended before the dump, and the dump runs after
      // useTransaction and before commit, so any database writes it makes fall inside the
      // committed transaction.
      try {
        austin_ctx.getDBContext().cleanUp();
        austin_ctx.getPerfLog().end("Page::" + austin_ctx.getPageURL(subMenu));
        austin_ctx.getDBContext().useTransaction();
        austin_ctx.getPerfLog().dump();
        austin_ctx.getDBContext().commit();
      }
      catch (Throwable t) {
        // Any failure in those steps rolls back the transaction and is printed and logged; the
        // finally then cleans up the database context on both paths.
        austin_ctx.getDBContext().rollback();
        t.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", t);
      }
      finally {
        //must always clean up
        austin_ctx.getDBContext().cleanUp();
      }

      // Pairs with registerJSP at the start of the content block.
      FuzaoThread.unregisterThread();
}

 	// A forward requested through the GUI context during the page replaces the rendered output
 	// with the target URL.
 	if ( (null != austin_ctx) && (null != austin_ctx.getGUIContext())) { 
   		// is JSP Forward set
   		if (austin_ctx.getGUIContext().isJSPForwardSet()) {
   			// get Forward URL
   		    String URL = austin_ctx.getGUIContext().getJSPForwardURL();
   		    StringBuffer params = new StringBuffer("");

   		    //add here parameters!
   		    HashMap paramsMap = austin_ctx.getGUIContext().getJSPForwardParams();

   		    // The first entry gets "?" and later ones "&". For {a=1, b=2} the result is
   		    // "?a=1&b=2", in the map's iteration order, with keys and values appended as given.
   		    if ( (null != paramsMap) && (paramsMap.size() > 0) ) {
                int i=0;
                for ( Iterator it = paramsMap.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry mapEntry = (Map.Entry) it.next();

                    String key = (String) mapEntry.getKey();
                    String value = (String) mapEntry.getValue();

                    if (i==0)
                        params.append("?" + key + "=" + value + "");
                    else
                        params.append("&" + key + "=" + value + "");

                    i++;
                }
   		    }

            // Drops the page output already buffered so only the forward target's output reaches
            // the client.
            out.clear();
            // forward to the given URL
            pageContext.forward(URL + params.toString());
            return;
        }
    }

out.write("\n");
out.write("\n");
out.write("\n");
}
        } catch (Exception exc) {
            // Buffered output is discarded before the page context handles the exception, so
            // partial HTML is not sent along with the error.
            if (out != null && out.getBufferSize() != 0) out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(exc);
        } catch (Error error) {
            // Errors propagate unchanged; any other non-Exception throwable is wrapped in a
            // ServletException.
            throw error;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // Flushes whatever is still buffered and returns the page context to the factory,
            // which runs on every path, including after a forward.
            if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
        }
    }
}
