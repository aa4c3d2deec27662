/*
 * Serves a static help page about feeds, but only behind the application's per-session login and
 * page-access checks. Each request gets or creates a session-scoped AustinContext, forwards
 * unauthenticated users to the login page, then registers the thread, starts a performance timer
 * and works out whether the user is denied this page. It then writes the HTML. A finally block
 * always releases database state, logs and commits the timing, and unregisters the thread.
 * Afterwards, if a forward URL was set on the GUI context, the request is forwarded there with the
 * stored parameters as a query string.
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
 * Request handler whose one shared piece of state across requests is the session-scoped "ctx"
 * attribute; instance fields only track one-time initialisation.
 */
public class feed_aggregation_help extends HttpJspBase
 {

  /**
   * Resource id of this page; every page URL, page id, access check, performance label and
   * current-submenu update below is derived from it.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_FEEDS;
  // CVS information:
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/aggregation/feed_aggregation_help.jsp#1 $";
  static final String cvsTagName = "$Name$";

  /**
   * Guards the one-time initialisation in _jspx_init, which does nothing beyond setting this flag.
   */
  private boolean _jspx_inited = false;

  /**
   * Synchronized so concurrent first requests see and set the flag consistently.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  /**
   * Runs the whole request. Both early returns, at the login forward and when no forward is set,
   * still pass through the outer finally, so output is flushed and the page context is released on
   * every path.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      // The content type set here is replaced by the call further down that uses
      // Const.CHARSET_VALUE.
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session and an 8192-character buffer with autoflush. The buffer is what lets
      // out.clear() discard pending text before each forward, as long as nothing has been flushed
      // yet.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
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
        // Marks the response as uncacheable by browsers and proxies, since its content depends on
        // the user's login and access state.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");
        out.write("\n\n");
        out.write("\n\n");
 // Overrides the earlier content type so the charset comes from the application constant.
 response.setContentType("text/html; charset=" +  Const.CHARSET_VALUE);
        out.write("\n");

      // Look up the context in the session, creating it on first use

      AustinContext ctx = null;

      // Locks the session so two concurrent requests in one session cannot each create and store
      // their own context; the later one would otherwise overwrite the first.
      synchronized(session) {
        ctx = (AustinContext)pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
          try {
            // Creates the bean through this class's class loader; any failure is rethrown as a
            // ServletException naming the class.
            ctx = (AustinContext)
            Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          }
          catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");

  // An invalid authentication state sends the user to the login page. The requested URI, after
  // validateGotoURL, is stored as the GUI context's forward URL before forwarding.
  if (! ((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
    FuzaoRequest fzRequest = new FuzaoRequest(request);
    String searchEngURL = fzRequest.getRequestURI();
    String gotoURL = ctx.getGUIContext().validateGotoURL(searchEngURL);
    ctx.getGUIContext().setJSPForwardURL(gotoURL);
        out.write("\n");

        // Drops the buffered newlines so the forward can go ahead on an uncommitted response.
        out.clear();
        pageContext.forward("" +  Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        
        if (true) {
          return;
        }
 }   
   // Everything from thread registration to the page body runs inside this try, so its finally can
   // always undo the registration, close the timer and clean up the database context.
   try{
      // Pairs with FuzaoThread.unregisterThread in the finally block below.
      FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      new FuzaoRequest(request);
      // Resets the log, then opens a timer whose label must match the end call in the finally
      // block exactly, "Page::" plus the page URL.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

      // Denial starts as "lacks the <pageId>__view permission", except on the no-privilege and
      // sign-out pages. For example, a user without view access on an ordinary page starts with
      // denied = true.
      boolean denied = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
              && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
              && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")));
                
              /* Pages excluded from checking that the user has "view" access.
              */
              denied &= (   subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
              && subMenu != ResourceList.PAGE_OBJ_RENDERER
              && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
              && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);

      // Applied after the exclusion list, so even excluded pages are denied when they are flagged
      // Austin-only and the user is not Austin.
      denied |= (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());

      // If the user doesn't have permission, then set the context as invalid. Exclude help pages.
      if (denied && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
        // Only marks the context invalid; the page body below is still written. Ids starting with
        // "HELP_" are skipped because indexOf must be exactly 0. For example, "HELP_X" gives 0 and
        // is skipped, while "ADMIN_HELP_X" gives 6 and is invalidated.
        ctx.setValid(false);
      }

      // Records this page as the current submenu on the shared GUI context for later code to read.
      ctx.getGUIContext().setCurrentSubMenu(subMenu);

      ctx.getCompanyId();
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
                // Header block with a script. search_text uppercases a non-empty keyword before
                // submitting search_form, and shows an alert for a null or empty keyword instead
                // of submitting.
                out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
                // Fills the search form's action with the help-search page URL for this context.
                out.print( HelpTools.getURL(ctx,ResourceList.HELP_SYSTEM_HELP_SEARCH) );
                out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
   // Static body text explaining feeds and their use in aggregation.
   out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>What is a feed?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\n\tAggregation is one of those areas of the application that makes heavy use of a Trigo concept: the Feed.\nThe idea behind the concept of a feed is that there are some actions that a user must perform repeatedly and\nthat involve a high number of parameters that must be specified by the user. Thanks to the concept of feed,\nthose actions can be specified once, saved, and can be reused thereafter by the simple click of a button.\n<br>\n<br>\nAggregation is one good application of that concept. Within the aggregation section, users can identify where\nexternal data is stored and in which format it is, and then specify to Trigo how to retrieve the data and how\nto populate a catalog with it. Hence, once all that information has been provided to Trigo, it can be saved\nin a feed and triggered thereafter either through a schedule or manually.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
                                                } catch (Throwable e) {
                                                  // The default error output is a script that sends
                                                  // the top window to the static error page. It is
                                                  // replaced only when the detailed trace below is
                                                  // allowed.
                                                  String sErrorMsg = "<script language=\"JavaScript\">\n"
                                                    + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)+"\"\n"
                                                    + "</script>\n";
                                                  try {
                                                    // AustinException instances are not logged here;
                                                    // every other throwable is logged to "jsp.footer"
                                                    // with its trace.
                                                    if (!(e instanceof AustinException)) {
                                                      Logger.getLogger("jsp.footer").error("Not an AustinException", e);
                                                    }
                                                    // The exception will be shown only to Austin
                                                    // and if it is specified in the configuration
                                                    String strValue = Configuration.getValue("exception_visible", "");
                                                    // Shows the stack trace only when the
                                                    // "exception_visible" setting is exactly "true" and
                                                    // the user is Austin; a missing setting defaults to
                                                    // "" and keeps it hidden.
                                                    if ("true".equals(strValue) && ctx.isAustin()) {
                                                      // The initial capacity of 1000 characters is only a
                                                      // starting size; the writer grows to fit longer
                                                      // traces.
                                                      CharArrayWriter caw = new CharArrayWriter(1000);
                                                      PrintWriter pw = new PrintWriter(caw);
                                                      e.printStackTrace(pw);
                                                      sErrorMsg = UtilBean.showError(ctx, caw.toString());
                                                      pw.close();
                                                    }
                                                  } catch (Throwable tTmp) {
                                                    // ignore
                                                  } finally {
                                                    // Printed in a finally block so the user always gets
                                                    // at least the redirect script, even if building the
                                                    // detailed message threw.
                                                    out.println(sErrorMsg);
                                                  }
                                                } finally {
                                                  // Cleans up page database work first, then closes
                                                  // the timer and writes the performance log inside
                                                  // its own transaction before committing.
                                                  try {
                                                    ctx.getDBContext().cleanUp();
                                                    ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
                                                    ctx.getDBContext().useTransaction();
                                                    ctx.getPerfLog().dump();            // log the performance results
                                                    ctx.getDBContext().commit();
                                                  } catch (Throwable t) {
                                                    // On any failure while logging, the transaction is
                                                    // rolled back and the error is logged; cleanUp then
                                                    // runs again either way.
                                                    ctx.getDBContext().rollback();
                                                    t.printStackTrace();
                                                    Logger.getLogger("jsp.footer").error("Performance: rollback", t);
                                                  } finally {
                                                    ctx.getDBContext().cleanUp();
                                                  }
                                                  // Runs after the cleanup whether or not the page
                                                  // threw, ending the registration made at the start.
                                                  FuzaoThread.unregisterThread();
                                                }
                                                
                                                // Without a pending forward URL the request ends
                                                // here with normal output.
                                                if (null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet()) {
                                                  out.write("\n");
                                                  out.write("\n");
                                                  out.write("\n");
                                                  return;
                                                }
                                                
                                                // Builds the query string from the stored forward
                                                // parameters. For {a=1, b=2} it yields "?a=1&b=2";
                                                // the first entry gets "?", later ones "&", in
                                                // HashMap iteration order, which is not fixed.
                                                StringBuffer forwardParams = new StringBuffer("");
                                                HashMap forwardParamsMap = ctx.getGUIContext().getJSPForwardParams();
                                                
                                                if (null != forwardParamsMap && forwardParamsMap.size() > 0) {
                                                  int entryNum = 0;
                                                  for (Iterator it = forwardParamsMap.entrySet().iterator(); it.hasNext();) {
                                                    Map.Entry pairEntry = (Map.Entry) it.next();
                                                    String key = (String) pairEntry.getKey();
                                                    String value = (String) pairEntry.getValue();
                                                    
                                                    if (0 == entryNum) {
                                                      forwardParams.append("?" + key + "=" + value + "");
                                                    } else {
                                                      forwardParams.append("&" + key + "=" + value + "");
                                                    }
                                                    entryNum++;
                                                  }
                                                }
                                             
     // Discards the buffered page so the forward target renders on an uncommitted response.
     out.clear();
  pageContext.forward("" + ctx.getGUIContext().getJSPForwardURL() + forwardParams.toString() + "");
    } catch (Exception ex) {
      // For an Exception, any buffered output is cleared, and the page context hands it to the
      // configured error handling.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error err) {
      // Errors pass through unchanged; any other Throwable is wrapped in a ServletException.
      throw err;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes whatever remains in the JSP writer and returns the page context to the factory on
      // every path, including the early returns.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
