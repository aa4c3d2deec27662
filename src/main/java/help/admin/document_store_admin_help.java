/*
 * Renders the administrator help page about the document store as a JSP page servlet. A request
 * first gets or creates a per-session AustinContext, forwards unauthenticated users to the login
 * page, then registers the page for unhandled exceptions, starts performance timing, checks page
 * access and writes fixed help HTML. Any error replaces the output with an error script or a stack
 * trace. Cleanup commits the performance log through the context's database layer. If the context
 * holds a pending forward URL, the request is forwarded there with its parameters as a query
 * string.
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
 * Page servlet whose only per-request entry point is _jspService; subMenu selects the resource id
 * used for page URL, page id and access lookups.
 */
public class document_store_admin_help extends HttpJspBase {

  // begin [file attributes] -----------------------------------------------------------------------
  static int subMenu = ResourceList.HELP_SYSTEM_DOCSTORE;
  // end [file attributes] -------------------------------------------------------------------------

  static final String cvsHeader  = "$Header: //depot/dev/release/4_2_0/main/public_html/help/admin/document_store_admin_help.jsp#1 $";
  static final String cvsTagName = "$Name$";

  /**
   * Set once by _jspx_init and never reset; no other state depends on it here.
   */
  private boolean _jspx_inited = false;

  /**
   * Synchronized so concurrent first requests set the flag only once; it runs at the start of
   * every request.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * All locals start as null so the outer catch and finally can tell how far setup got before a
   * failure.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory      _jspxFactory = null;
        PageContext     pageContext  = null;
        HttpSession     session      = null;
        JspWriter       out          = null;
        
    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The empty error page URL leaves errors to the outer catch. The page takes part in the
      // session, uses an 8192-character buffer and flushes automatically when the buffer fills.
      pageContext  = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session      = pageContext.getSession();
      out          = pageContext.getOut();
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

// prevent browser from caching JSP
response.setHeader("Pragma", "no-cache");
response.setHeader("Expires", "-1");
response.setHeader("Cache-Control", "no-cache"); 

      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set earlier; this only takes effect if nothing has
      // been committed to the response yet.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
AustinContext ctx = null;
 // Locking the session means two concurrent requests in one session cannot each create and store
 // their own context.
 synchronized (session) {
           if ((ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE)) == null){
             try {
               // Loads the bean through this page's class loader; any failure becomes a
               // ServletException and ends the request through the outer catch.
               ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
             } catch (Exception exc){
               throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
             }
             pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
           }
         }
      out.write("\n");
      
        ISecurityAuthenticationHandler securityCtx = (ISecurityAuthenticationHandler)ctx.getSecurityContext();
        // An invalid security context means the user is not signed in. The requested URI is
        // checked and stored as the forward target, presumably so the login flow can return to it.
        if (!securityCtx.isValid()) {
          FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
          String gotoURL = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
          ctx.getGUIContext().setJSPForwardURL(gotoURL);
        
      out.write('\n');
      
          // Buffered output must be discarded before forwarding, otherwise the forward would fail
          // on a committed response.
          out.clear();
          pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN)+"");

      // Returning here skips the registration and cleanup block below, but the outer finally still
      // flushes and releases the page context.
      return;
    }

  // begin [register JSP for unhandled exceptions]
  try {
    // Must pair with unregisterThread in the finally below, which runs whether the page body
    // succeeds or throws.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
  
  new FuzaoRequest(request);

  // begin [performance instrumentation]
  ctx.getPerfLog().reset();
  // The begin label must match the one passed to end in the finally block so both are timed under
  // one entry.
  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
  // end [performance instrumentation]

  // begin [page authorization]
  boolean isSignoutPage      = (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT);
  // Access is granted on the no-privilege or sign-out pages, or when the security context allows
  // the action named by the page id plus "__view". For example, a page id of "X" requires action
  // "X__view".
  boolean hasNoPageAccess    = !((subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE) ||
                                 (subMenu == ResourceList.PAGE_OBJ_SIGN_OUT) ||
                                 ((ISecurityAccessHandler)ctx.getSecurityContext())
                                      .hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")));

  boolean isLeaveCompanyPage = (subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY);
  boolean isRendererPage     = (subMenu == ResourceList.PAGE_OBJ_RENDERER);
  boolean isSessionExpired   = (subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP);
  // True only for pages flagged as restricted when the current context does not report isAustin.
  boolean hasPageAustinOnlyFlag = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

  // if the user does not have access to the current page.
  if (((hasNoPageAccess && !isLeaveCompanyPage && !isRendererPage && !isSessionExpired && !isSignoutPage)
        || hasPageAustinOnlyFlag)  && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
    // Only marks the context invalid; this request still renders, and the effect shows on the next
    // isValid check.
    ctx.setValid(false);
  }
  // end [page authorization]

  // remember current sub menu item.
  ctx.getGUIContext().setCurrentSubMenu(subMenu);

  ctx.getCompanyId();

  
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // The search form and its script sit inside an HTML comment, so the browser never shows them
      // even though the form action URL is still computed.
      out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
  out.print( HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
      out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
      out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>Where can I browse through the documents that are going\nin and out of Trigo?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nLook into <b>Management | Document Store</b>.\n<br>\n<br>\nThe Document Store is the area within Trigo where every incoming and every outgoing\nfile is stored. There isn't a single type of document that is not kept in the document\nstore. Every file that at some point during a flow has to go through Trigo is copied and\nstored into the Document Store.\n<br>\n<br>\nThis powerful feature of Trigo allows to monitor files such as catalogs\nand requisitions coming in and out of the application. If errors are detected\nsomewhere in the process, it is easy to go into the Document Store and attempt\nto detect if the error is located within the file itself.\n<br>\n<br>\nThe Document Store can also serve as a useful backup engine.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
  catch (Throwable ex) {
    // Default error output is a script that sends the whole window to the static error page.
    String errorStr = "<script language=\"JavaScript\">\n" +
                      "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +"\"\n" +
                      "</script>\n";

    try {
      // AustinException is not logged here.
      if (!(ex instanceof AustinException)) {
        Logger.getLogger("jsp.footer").error("Not an AustinException",ex);
      }

      // A stack trace replaces the redirect only when the "exception_visible" setting is exactly
      // "true" and the context reports isAustin.
      if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()) {
        CharArrayWriter caw = new CharArrayWriter(1000);
        PrintWriter pw = new PrintWriter(caw);
        ex.printStackTrace(pw);
        errorStr = UtilBean.showError(ctx, caw.toString());
        pw.close();
      }
    } catch (Throwable ignored) {

    } finally {
      // Written in finally so some error output reaches the page even if logging or building the
      // trace throws.
      out.println(errorStr);
    }

  } finally {
    // The order matters: the first cleanUp releases page work, the timer is closed, a fresh
    // transaction is opened, the log is dumped into it and then committed.
    try {
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
      ctx.getDBContext().useTransaction();
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    } catch (Throwable ex) {
      // Any failure rolls back only the performance-log transaction and is logged. The final
      // cleanUp runs in every case.
      ctx.getDBContext().rollback();
      ex.printStackTrace();
      Logger.getLogger("jsp.footer").error("Performance: rollback",ex);
    } finally {
      ctx.getDBContext().cleanUp();
    }

    // unregister JSP for unhandled exceptions.
    FuzaoThread.unregisterThread();
  }
  // end [register JSP for unhandled exceptions]

if ((null != ctx) && (null != ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet()) {

  // Builds the query string for a pending forward. Parameters {a=1, b=2} give "?a=1&b=2", with
  // order set by HashMap iteration and values appended without encoding.
  StringBuffer buf = new StringBuffer("");
  //access a hashmap with getParams

  HashMap params = ctx.getGUIContext().getJSPForwardParams();
  if ((null != params) && (params.size() > 0)) {
      Map.Entry entry = null;
      String paramName = null;
      String paramValue = null;
      Set entries = params.entrySet();
      Iterator iter = entries.iterator();
      boolean first = true;
      while (iter.hasNext()) {
          entry = (Map.Entry)iter.next();
          paramName = (String)entry.getKey();
          paramValue = (String)entry.getValue();
          if (first) {
            first = false;
            buf.append("?" + paramName + "=" + paramValue+"");
          }else{
            buf.append("&" + paramName + "=" + paramValue+"");
          }
      }
  }
  //access JSPForwardURL
  out.clear();
  // Forwards to the URL stored in the GUI context, either by the login check above or by other
  // code, with the built query string appended.
  pageContext.forward(ctx.getGUIContext().getJSPForwardURL()+buf.toString());
} else {
      out.write("\n");
      out.write("\n");
      out.write("\n");
}
  } catch (Exception t) {
    // Exceptions from setup or forwarding discard buffered output first so the page-exception
    // handler starts from an empty response.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(t);
  } finally {
    // The buffered writer is flushed explicitly so buffered content is sent before the page
    // context is returned to the factory.
    if (out instanceof JspWriterImpl)
      ((JspWriterImpl)out).flush();
    // Releases the page context only if the factory was obtained; a failure before that point
    // leaves nothing to release.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
}
}
