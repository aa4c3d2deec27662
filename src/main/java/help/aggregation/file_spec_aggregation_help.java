/*
 * Serves a fixed help page explaining what a file specification is, to signed-in users. One
 * request runs straight through _jspService: it turns off caching, fetches or creates the
 * session's AustinContext, and sends unauthenticated users to the login page. For signed-in users
 * it registers the thread, starts a performance timer and checks page access before writing the
 * HTML. A failure while writing becomes a script that moves the browser to the static error page.
 * Afterwards the database context is cleaned up and committed, the thread is unregistered, and any
 * forward URL stored in the GUI context takes over the response.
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

public class file_spec_aggregation_help extends HttpJspBase
{
  /**
   * Page key passed to every ctx lookup below: page URL, page id, access checks and the
   * highlighted sub menu. Changing it changes which privilege guards this page.
   */
  static int subMenu = ResourceList.HELP_SYSTEM_FILE_SPEC;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/aggregation/file_spec_aggregation_help.jsp#1 $";
  static final String cvsTagName = "$Name$";
  /**
   * Guarded by the synchronized _jspx_init, so it flips to true once, on the first request.
   */
  private boolean _jspx_inited = false;

  public final synchronized void _jspx_init() throws JasperException {
    if (!(this._jspx_inited)) {
      this._jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    try
    {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Arguments: no error page URL, a session is required, an 8192-character output buffer, and
      // auto-flush on. The buffer is what lets the out.clear calls below discard text that was
      // already written.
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

      // These three headers keep browsers and proxies from caching the page, so the login and
      // access checks run on every visit.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");

      out.write("\n\n");
      AustinContext ctx;
      // Replaces the ISO-8859-1 content type set earlier. This works only because output is still
      // buffered and the response has not been committed.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write(10);

      boolean newCtx = false;
      // The session lock keeps two concurrent requests in one session from each creating a context
      // and overwriting the other. Scope 3 is PageContext.SESSION_SCOPE, so the bean lives for the
      // whole session.
      synchronized (session)
      {
        ctx = (AustinContext)pageContext.getAttribute("ctx", 3);
        if (ctx == null)
        {
          newCtx = true;
          try
          {
            ctx = (AustinContext)Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
          }
          catch (Exception e)
          {
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
          }

          pageContext.setAttribute("ctx", ctx, 3);
        }
      }

      out.write(10);

      // The same security context object is cast to ISecurityAuthenticationHandler here and to
      // ISecurityAccessHandler in the access check below.
      ISecurityAuthenticationHandler authHandler = (ISecurityAuthenticationHandler)ctx.getSecurityContext();

      // Not signed in: remember the requested page and send the user to the login page
      if (authHandler.isValid() == false)
      {
        // The requested URI is validated by the GUI context and stored as the forward target, so
        // the login page can send the user back here after sign-in.
        HttpServletRequest tempReq = new FuzaoRequest(request);
        String gotoStr = ctx.getGUIContext().validateGotoURL(tempReq.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(gotoStr);

        out.write(10);
        // Discards the buffered newlines written so far, so the forward sends only the login page.
        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
      }
      try
      {
        // Pairs with FuzaoThread.unregisterThread at the end of the outer finally block. That call
        // runs even when writing the page fails.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        new FuzaoRequest(request);
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        // True when the user lacks the "<pageId>__view" action and this page is not one of the
        // listed pages that are exempt from the check. For example, a page id of "HELP_X" is
        // checked as "HELP_X__view".
        boolean privException = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) && (!(((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")))) && (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY) && ((subMenu != ResourceList.PAGE_OBJ_RENDERER) && (subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP) && (subMenu != ResourceList.PAGE_OBJ_SIGN_OUT));

        // Pages flagged Austin-only are refused to any context where isAustin() is false.
        boolean austinOnlyException = (ctx.getPageAustinOnlyFlag(subMenu)) && (!(ctx.isAustin()));

        // Help pages stay reachable even without the view privilege
        if ((privException) || (austinOnlyException))
        {
          // indexOf("HELP_") != 0 means the page id does not start with "HELP_". Only such pages
          // mark the context invalid; help pages fall through and render.
          if (ctx.getPageId(subMenu).indexOf("HELP_") != 0)
          {
            ctx.setValid(false);
          }
        }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        ctx.getCompanyId();

        out.write("\n\n");
        out.write("\n");
        out.write("\n");
        // The client-side search_text rejects an empty or null keyword with an alert. Otherwise it
        // upper-cases the keyword before submitting the search form.
        out.write("<script>\n// check if string has a space in it!\n// returns true if sText is a valid string\nfunction isStringValid(sText) {\n\tif (sText == null || sText == \"\")\n        return false;\n\n    //    for (var i=0; i<sText.length; i++) {\n    //        var c = sText.charAt(i);\n    //        if (c == '')\n    //            return false;\n    //    }\n    return true;\n}\n\nfunction search_text() {\n    var f = document.search_form;\n    var text = f.input_text.value;\n    if (isStringValid(text)) {\n        f.input_text.value = text.toUpperCase();\n        f.submit();\n    }\n    else {\n        alert(\"Please provide a keyword to perform a search\");;\n    }\n    return false;\n\n}\n</script>\n\n      <table border=0 cellspacing=0 cellpadding=0 width=100% style='border-style:solid; border-width:1px; border-color:646464'>\n        <tr>\n          <td bgcolor='ffffff' width='100%' valign='top' span class='body'>\n            <table width='100%' height='41' border='0' cellspacing='0' cellpadding='0' bgcolor='#CCCCCC'>\n              <tr>\n\t\t\t\t        <td valign='middle'><img src='/help/images/spacer.gif' width='1' height='41'></td>\n                <td valign='middle' span class='title' width='100%' height='41'><b>Help: Introduction</b><br></td>\n                <td>\n<!--\n                <table height='40' border='0' cellspacing='0' cellpadding='0'>\n                  <tr>\n                    <td nowrap><a href='/help/help_release_notes.jsp'>release notes</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                    <td valign='middle' width='10' nowrap>\n                        <form name='search_form' method=post action='");
        out.print(HelpTools.getURL(ctx, ResourceList.HELP_SYSTEM_HELP_SEARCH));
        out.write("'>\n                        <input class='form' type='text' name='input_text' size='25' maxlength='200'>\n                    </td>\n                    <td width='10' NOWRAP valign='middle'><input type='hidden' name='casecheck' value='true'><img src='/locales/en_US/images/newlook/prof_separator_arrow.gif' border='0'></td>\n\t\t\t\t            <td>&nbsp;<a href='#' onclick='search_text(); return false;'>search</a></td>\n                    <td width='10' nowrap>&nbsp;&nbsp;</td>\n                  </tr>\n                </table>\n\n-->\n                </td>\n              </tr>\n            </table>\n<!--            <font color='ffffff' size='3'>-------------------------------------------------------------------------------------------------------------------------------------------</font> -->\n          </td>\n        </tr>\n      </table>\n<br>");
        out.write("\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  <tr>\n    <td span class=\"subtitle\">\n      <br><p>What is a file specification?</p><br>\n    </td>\n  </tr>\n  <tr>\n    <td span class=\"body\">\n      <p>\nIt is necessary to provide Quillon with the exact format in which the file will reach it.\nSimply put, a file specification defines that, for instance, a file contains one item per line,\nthat all fields are separated by a TAB character, and that the first entry on every line is the item number,\nthe second is the price, the third is the unit of measure, and so on.\n      </p>\n    </td>\n  </tr>\n</table>\n\n");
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
        // The default response to any failure is a script that sends the top window to the static
        // error page.
        String scriptText = "<script language=\"JavaScript\">\n" + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";
        try
        {
          // AustinException failures are not logged here; all other throwables are logged to
          // "jsp.footer" with their stack trace.
          if (!(e instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", e);
          }

          // When the "exception_visible" setting is exactly "true" and ctx.isAustin() holds, the
          // redirect script is replaced by UtilBean.showError output containing the full stack
          // trace.
          if ("true".equals(Configuration.getValue("exception_visible", "")))
          {
            if (ctx.isAustin())
            {
              CharArrayWriter sw = new CharArrayWriter(1000);
              PrintWriter errorwriter = new PrintWriter(sw);
              e.printStackTrace(errorwriter);
              scriptText = UtilBean.showError(ctx, sw.toString());
              errorwriter.close();
            }
          }
        }
        catch (Throwable tt)
        {
        }
        finally
        {
          // The empty catch above means a failure while building the error output still ends with
          // scriptText being printed here.
          out.println(scriptText);
        }
      } finally {
        try {
          // The performance log is ended and dumped inside a fresh transaction, which is then
          // committed. Any failure rolls it back, and cleanUp runs again in the inner finally.
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        } catch (Throwable exe) {
          ctx.getDBContext().rollback();
          exe.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", exe);
        } finally {
          ctx.getDBContext().cleanUp();
        }
        FuzaoThread.unregisterThread();
      }

      // A forward target set in the GUI context during the page takes over the response, and its
      // parameters become the query string.
      if ((null != ctx) && (null != ctx.getGUIContext()) && (ctx.getGUIContext().isJSPForwardSet()))
      {
        StringBuffer tmp = new StringBuffer("");
        HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();

        if ((null != forwardParams) && (forwardParams.size() > 0))
        {
          int i = 0;
          Iterator keySet = forwardParams.entrySet().iterator();
          while (keySet.hasNext())
          {
            Map.Entry entry = (Map.Entry)keySet.next();
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();

            // The first entry is prefixed with "?" and the rest with "&". For example, a=1 and b=2
            // give "?a=1&b=2", in HashMap iteration order.
            if (i == 0)
            {
              tmp.append("?" + key + "=" + value + "");
            }
            else
            {
              tmp.append("&" + key + "=" + value + "");
            }
            ++i;
          }
        }

        // Drops the rendered help HTML so that only the forward target's output reaches the
        // client.
        out.clear();
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + tmp.toString());
      }
      else
      {
        out.write("\n");
        out.write("\n");
        out.write("\n");
      }
    }
    catch (Exception t)
    {
      // Clears any buffered output and then hands the exception to the container's page-exception
      // handling. Errors are rethrown unchanged, and other throwables are wrapped in a
      // ServletException.
      if ((out != null) && (out.getBufferSize() != 0))
        out.clearBuffer();
      if (pageContext != null) {
        pageContext.handlePageException(t);
      }
    }
    catch (Error err)
    {
      throw err;
    }
    catch (Throwable t)
    {
      throw new ServletException(t);
    }
    finally
    {
      // Flushes whatever is still buffered and returns the page context to the factory, on every
      // exit path including the login forward.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl)out).flush();
      }
      if (_jspxFactory != null)
        _jspxFactory.releasePageContext(pageContext);
    }
  }
}
