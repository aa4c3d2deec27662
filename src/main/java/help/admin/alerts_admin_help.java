/*
 * Serves a fixed help page about alerts as HTML, after making sure the session has a context
 * object and the user is logged in. Each request goes through _jspService. It sets no-cache
 * headers, gets or creates the session-scoped context, and forwards users who are not logged in to
 * the login page. Otherwise it runs the page authorization check, writes the page body, and in a
 * finally block closes out the database and performance-log work. If the context then holds a
 * pending forward URL, the buffered output is dropped and the request is forwarded with the stored
 * parameters as a query string.
 */
package help.admin;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.help.HelpTools;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Configuration;
import austin.util.FuzaoThread;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.runtime.JspWriterImpl;

public class alerts_admin_help extends org.apache.jasper.runtime.HttpJspBase {

  /**
   * Identifies this page to the context: it selects the page URL, the page id used for the view
   * permission, the Austin-only flag and the current submenu.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_ALERTS;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/admin/alerts_admin_help.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

    /**
     * Set once by _jspx_init; nothing else in this class reads it.
     */
    private boolean _jspx_inited = false;

    /**
     * Synchronized so that concurrent first requests set the flag under one lock.
     */
    public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
        if (! _jspx_inited) {
            _jspx_inited = true;
        }
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws java.io.IOException, ServletException
    {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        JspWriter out = null;
        Object page = this;
        HttpServletRequest _jspx_page_context = null;
        AustinContext ctx = null;

        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // Arguments mean no error page, a session is required, an 8192-byte buffer is used and
            // it flushes automatically when full. Because output is buffered, out.clear() can
            // still discard it before the forwards further down.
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

    // Together these headers tell browsers and proxies not to cache the page; an Expires value of
    // -1 is not a valid date and is treated as already expired.
    response.setHeader("Pragma", "no-cache");
    String expires = "-1";
    response.setHeader("Expires", expires);
    response.setHeader("Cache-Control", "no-cache");

            out.write("\n\n");
            out.write("\n\n");

  // Replaces the ISO-8859-1 content type set earlier with the charset from the shared constant.
  response.setContentType("text/html; charset="+austin.util.Const.CHARSET_VALUE);

            out.write("\n");
  
	String ssoCookie = null;

        //InitializeContext
       	synchronized (session) {
          ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if (ctx == null)  {
          try {
          // Builds the context through its no-argument constructor with this class's loader; any
          // failure becomes a ServletException.
          ctx = (AustinContext) java.beans.Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
           } catch (Exception e) {
             throw new ServletException(" Cannot create bean of class "+"austin.context.AustinContext", e);
           }
           pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
        }

            out.write("\n");

  //check if user is logged in
  if(!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() ) {
    // forward to login page form passing requestURI as current requested page
    FuzaoRequest fReq = new FuzaoRequest(request);

    // The requested URI goes through validateGotoURL and is stored, so the login flow can return
    // to this page. The return below skips the inner try, so its cleanup and thread unregistering
    // do not run on this path.
    String reqUrl = ctx.getGUIContext().validateGotoURL(fReq.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL(reqUrl);
            out.write("\n");
    out.clear();
    pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" );
    return;
  }
  try {
    // Paired with FuzaoThread.unregisterThread in the inner finally block.
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
  FuzaoRequest fReq = new FuzaoRequest(request);
  
  //reset performance counters
  ctx.getPerfLog().reset();
  // The timer label must match the one passed to end() in the finally block, so both build it from
  // the same page URL.
  ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

  //if user is logged in, determine if user is authorized for this page
  // verify auth and interpret authorization
  boolean badAuth =
    ( subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE )
    && ( subMenu != ResourceList.PAGE_OBJ_SIGN_OUT )
    && ! ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
      austin.security.ObjectActionInfo.getObjectActionId(
        ctx.getPageId(subMenu) + "__view"
      )
    )
    && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
    && subMenu != ResourceList.PAGE_OBJ_RENDERER
    && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

  // Austin-only pages are not viewable by users for whom isAustin() is false.
  boolean notViewable = ctx.getPageAustinOnlyFlag(subMenu)
    && !ctx.isAustin();

  // indexOf("HELP_") == 0 means the page id starts with "HELP_", and such pages never mark the
  // context invalid. The body below is written either way; this check only sets the validity flag.
  if ((badAuth || notViewable) && (ctx.getPageId(subMenu).indexOf("HELP_") != 0)) {
    // *****user is not logged in or unauthorized so set status==false
    ctx.setValid(false);
  }
  ctx.getGUIContext().setCurrentSubMenu(subMenu);
  int companyId = ctx.getCompanyId();

            out.write("\n\n");
            out.write("\n");
            out.write("\n");
            // The script's search_text rejects null or empty keywords with an alert; otherwise it
            // upper-cases the keyword and submits the form.
            out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
// The search form posts to the help search page URL built by HelpTools.
out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
            out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
            out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><br><p>What are alerts?</p>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n<br>\nAlerts are in essence Nexora's messaging system.\n<br>\n<br>\nAlerts can be tied to any type of event in Nexora and can be used to notify specific users or\ngroups of users that a specific event has occurred. Events can range from a\nsuccessful syndication to a problem during aggregation or a new order that\nsurpasses a predetermined dollar amount. Nexora supports a number of different\nalerts that accommodate a wide variety of events.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
          // catch application level error
          catch (Throwable ex) {
            // The default error output is a script that sends the top window to the static error
            // page. It is printed unless the debug branch below replaces it.
            String error = new StringBuffer()
                 .append("<script language=\"JavaScript\">\ntop.document.location.href = \"")
                 .append(Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR))
                 .append("\"\n").append("</script>\n").toString();
           try {
             // Only errors that are not AustinException are logged, under the "jsp.footer" logger.
             if(!(ex instanceof AustinException)) {
                Logger logger = Logger.getLogger("jsp.footer");
                logger.error("Not an AustinException", ex);
             }
             // When the "exception_visible" setting is exactly "true" and the user isAustin(), the
             // stack trace is captured into a buffer and rendered with showError instead of the
             // redirect script.
             String sstring = Configuration.getValue("exception_visible", "");
             if("true".equals(sstring) && ctx.isAustin()) {
               CharArrayWriter caw = new CharArrayWriter(1000);
                   PrintWriter pw = new PrintWriter(caw);
                   ex.printStackTrace(pw);
                   String filter = caw.toString();
                   error = austin.jspTools.UtilBean.showError(ctx, filter);
               pw.close();
             }
           }
           catch (Throwable nt) {
           }
           finally  {
             // Runs even when logging or formatting failed, because the catch above ignores those
             // failures.
             out.println(error);
           }
          }
          finally {
          // Cleanup order: drop leftover query objects, stop the page timer, switch the DB context
          // to a transaction, dump the performance log, then commit. If any step throws, the
          // transaction is rolled back and logged, and cleanUp runs again in the inner finally.
          try {
          //cleanup old query object if there is one.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
          }
          catch (Throwable th) {
            ctx.getDBContext().rollback();
            th.printStackTrace();
            Logger logger = Logger.getLogger("jsp.footer");
            logger.error("Performance: rollback", th);
          }
          finally {
            ctx.getDBContext().cleanUp();
          }
          // Undoes the registerJSP call made at the start of the page body.
          FuzaoThread.unregisterThread();
        }

  // check to forward request
  if ((null != ctx) && (null != ctx.getGUIContext()) && (ctx.getGUIContext().isJSPForwardSet() )) {

    // Builds the query string from the forward parameters: the first entry is prefixed with "?"
    // and later ones with "&". For example, entries a=1 and b=2 give "?a=1&b=2", in HashMap
    // iteration order. Keys and values are appended as they are.
    StringBuffer jspParams = new StringBuffer("");

    HashMap hm = ctx.getGUIContext().getJSPForwardParams();
    if ( (null !=hm) && (hm.size() > 0) ) {
      Iterator iter = hm.entrySet().iterator();
      int ipos=0;
      while (iter.hasNext()) {
        Map.Entry mapentry = (Map.Entry)iter.next();
        String keyValue = (String)mapentry.getKey();
        String mapValue = (String)mapentry.getValue();
        if (ipos==0) {
          jspParams.append( ("?" + keyValue + "=" + mapValue+"") );
        } else {
          jspParams.append( ("&" + keyValue + "=" + mapValue+"") );
        }
        ipos++;
      }
    }
    // Discards the buffered page output so that only the forward target's response is sent.
    out.clear();
    pageContext.forward( (ctx.getGUIContext().getJSPForwardURL()) + ( jspParams.toString() ));
  } else {
            out.write("\n");
            out.write("\n");
            out.write("\n");
  }

        } catch (Exception ex) {
            // Clears any buffered partial page before the page context handles the exception.
            // Errors are rethrown unchanged, and other Throwables are wrapped in a
            // ServletException.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(ex);
        } catch (Error err) {
            throw err;
        } catch (Throwable t) {
            throw new ServletException(t);
        } finally {
            // Flushes the writer and releases the page context on every exit, including the early
            // return to the login page.
            if (out instanceof JspWriterImpl) {
                ((JspWriterImpl) out).flush();
            }
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
