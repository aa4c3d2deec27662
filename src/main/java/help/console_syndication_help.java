/*
 * Serves a static help page that answers how to modify an existing aggregation feed, as a servlet
 * built on Jasper's HttpJspBase. Each request gets or creates a session-scoped AustinContext,
 * forwards to the login page if the security context is not valid, and otherwise checks page
 * access, writes the help HTML and records a performance log. The finally blocks always clean up
 * the database context, commit or roll back the performance data, and unregister the thread. Last,
 * the request is forwarded if the GUI context holds a forward URL, and the page context is always
 * released.
 */
package help;

import austin.appsvr.current.context.FuzaoRequest;
import austin.error.AustinException;
import austin.help.HelpTools;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.util.Configuration;
import austin.util.Const;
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

import org.apache.jasper.runtime.JspWriterImpl;

public class console_syndication_help extends org.apache.jasper.runtime.HttpJspBase {

/**
 * Page key for this page, used for the page URL, the page id, the access check and the current
 * submenu.
 */
static int subMenu = ResourceList.HELP_SYSTEM_CAT_ITEM_SEL_DYNAMIC;
static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/console_syndication_help.jsp#1 $";
static final String cvsTagName = "$Name$";

  private boolean _jspx_inited = false;

  /**
   * Synchronized so the flag is set only once; it does no other set-up.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if( !_jspx_inited ) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse  response)
        throws java.io.IOException, ServletException {

      javax.servlet.jsp.JspFactory _jspxFactory = null;
      javax.servlet.jsp.PageContext pageContext = null;
      HttpSession session = null;
      javax.servlet.jsp.JspWriter out = null;


      try {
        _jspx_init();
        _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
        response.setContentType("text/html;charset=ISO-8859-1");
        // Asks for a session and an 8192-character auto-flushing buffer, so the session used below
        // is not null and output can still be cleared before a forward.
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
  // These three headers stop browsers and proxies from caching the page, so it is rebuilt on every
  // request.
  response.setHeader("Pragma", "no-cache");
  response.setHeader("Expires", "-1");
  response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");

  // Replaces the ISO-8859-1 content type set above with the charset from Const.
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
  austin.context.AustinContext ctx = null;
  
      out.write("\n");

    // Locking the session means two concurrent requests in one session cannot each create their
    // own context, which would leave one of them with a context that is never stored.
    synchronized (session) {
      ctx = (austin.context.AustinContext)pageContext.getAttribute( "ctx", javax.servlet.jsp.PageContext.SESSION_SCOPE );
      if( ctx == null ) {
        try {
          ctx = (austin.context.AustinContext)java.beans.Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
        }
        catch (Exception exc) {
          throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
        }
        pageContext.setAttribute("ctx", ctx, javax.servlet.jsp.PageContext.SESSION_SCOPE);
      }
    }
  
      out.write("\n");

    // check if valid, if not, we redirect to login page
    if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
      HttpServletRequest myrequest = new FuzaoRequest(request);
      // The requested URI, passed through validateGotoURL, is stored as the forward URL so it is
      // kept in the GUI context while the login page is shown.
      String goto_url = ctx.getGUIContext().validateGotoURL(myrequest.getRequestURI());
      ctx.getGUIContext().setJSPForwardURL(goto_url);

      out.write("\n");

  // Clears buffered output, because a forward fails once the response has been committed.
  out.clear();
  pageContext.forward(Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

  // Returning here skips the try block below and its cleanup, but the outer finally still flushes
  // and releases the page context.
  return;
    }
    try {
      // Registered here and unregistered at the end of the finally block below, whatever happens
      // in between.
      FuzaoThread.registerJSP( ctx.getPageURL(subMenu) );
      new FuzaoRequest(request);
      ctx.getPerfLog().reset();
      // Starts a timer named by page URL; the finally block below ends it under the same name and
      // dumps the log.
      ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu) );
      //check if valid
      boolean accessDenied = false;
      boolean onlyAustin = false;
      // Access is granted if the page is one of the listed fixed pages, or if the security context
      // allows the view action for the page id plus "__view"; for a page id "HELP_X" that action
      // is "HELP_X__view".
      if ( subMenu == ResourceList.PAGE_OBJ_NO_PRIVILEGE
           || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT
           || ((ISecurityAccessHandler) ctx.getSecurityContext() ).hasAccess(austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
           || subMenu == ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
           || subMenu == ResourceList.PAGE_OBJ_RENDERER
           || subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
           || subMenu == ResourceList.PAGE_OBJ_SIGN_OUT )
      {
        //has Access
      } else {
        accessDenied = true;
      }

      // Pages flagged as Austin-only are refused to any user for whom ctx.isAustin() is false.
      if( ctx.getPageAustinOnlyFlag(subMenu) ) {
        if( !ctx.isAustin() ) {
          onlyAustin = true;
        }
      }
      // help pages stay reachable even without access
      if( accessDenied || onlyAustin) {
        // indexOf returns 0 only when the page id starts with "HELP_", so a page id such as
        // "HELP_X" keeps the context valid even when access is denied, while any other id marks it
        // invalid.
        if( ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
          ctx.setValid( false );
        }
      }
      // remember the current submenu
      ctx.getGUIContext().setCurrentSubMenu(subMenu);
      ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      // The script rejects a null or empty keyword, upper-cases the text before submitting, and
      // the page header shows the title "Help: Introduction".
      out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
      // The search form posts to the help search page URL built from the context.
      out.print( HelpTools.getURL( ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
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
    } catch( Throwable exc) {
      // By default the browser's top frame is sent to the static error page, replacing any frame
      // layout.
      String errorScript = "<script language=\"JavaScript\">\n" +
        "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
        "</script>\n";
      try {
        if( !(exc instanceof AustinException) ) {
          Logger.getLogger("jsp.footer").error("Not an AustinException", exc);
        }
        // show the stack trace only if exception_visible is configured
        boolean visibleProp = "true".equals(Configuration.getValue("exception_visible", ""));
        // The stack trace is printed to an in-memory writer and shown only when the setting is on
        // and ctx.isAustin() is true.
        if( visibleProp && ctx.isAustin() ) {
          CharArrayWriter cw = new CharArrayWriter(1000);
          PrintWriter pw = new PrintWriter(cw);
          exc.printStackTrace(pw);
          errorScript = austin.jspTools.UtilBean.showError(ctx, cw.toString());
          pw.close();
        }
      } catch( Throwable throwable ) { // ignore and show default error or exception
      } finally {
        out.println( errorScript );
      }
    } finally {
      // cleanup connection 
      try {
        // Order matters: the connection is cleaned up, the page timer stopped, then a transaction
        // is opened so the performance dump can be committed.
        ctx.getDBContext().cleanUp();
        ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu) );
        ctx.getDBContext().useTransaction();
        ctx.getPerfLog().dump();
        ctx.getDBContext().commit();
      } catch( Throwable exc ) {
        // If any step fails, the transaction is rolled back and the error is logged; cleanUp runs
        // again in the finally block either way.
        ctx.getDBContext().rollback();
        exc.printStackTrace();
        Logger.getLogger("jsp.footer").error("Performance: rollback", exc);
      } finally {
        ctx.getDBContext().cleanUp();
      }
      FuzaoThread.unregisterThread();
    }

    // forward if needed
    if( null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet() ) {
      out.write("\n");
      out.write("\n");
      out.write("\n");
    } else {

    StringBuffer sb = new StringBuffer("");
    HashMap parameters = ctx.getGUIContext().getJSPForwardParams();
    if( null != parameters && parameters.size() > 0 ) {
      int idx = 0;
      Iterator pi = parameters.entrySet().iterator();
      while ( pi.hasNext() ) {
        Map.Entry e = (Map.Entry)pi.next();
        String name = (String)e.getKey();
        String value = (String)e.getValue();
        // The first parameter gets "?" and the others "&", so {a=1, b=2} becomes "?a=1&b=2"; the
        // order follows HashMap iteration and is not fixed.
        if( idx == 0 ) {
          sb.append("?");
          sb.append(name);
          sb.append("=");
          sb.append(value);
          sb.append("");
        } else {
          sb.append("&");
          sb.append(name);
          sb.append("=");
          sb.append(value);
          sb.append("");
        }
        idx++;
      }
    }

  // Output written so far is dropped so the forward target owns the response.
  out.clear();
  pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + sb.toString() );

    }
  } catch (Exception ex) {
    // Clears any buffered page output before the page context handles the exception.
    if (out != null && out.getBufferSize() != 0)
      out.clearBuffer();
    if (pageContext != null) pageContext.handlePageException(ex);
  } catch (Error error) {
    // Errors are rethrown unchanged, and any other Throwable is wrapped in a ServletException.
    throw error;
  } catch (Throwable throwable) {
    throw new ServletException(throwable);
  } finally {
    // Flushing before the page context is released makes sure buffered content reaches the client.
    if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
    if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
  }
  }

}
