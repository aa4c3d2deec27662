/*
 * Handles a bookmark request for the signed-in user: it may add or delete one stored link, then
 * answers with a small HTML page whose script passes an HTML table of bookmarks to
 * window.parent.BookMarks.instance through setContent. _jspService gets or creates the
 * session-scoped AustinContext, sends unauthenticated users to the login page, checks page access,
 * applies the my_links_* parameters and builds the table with renderBookMarks. A finally block
 * then ends the performance log, commits or rolls back the DB context and unregisters the thread.
 * If the GUI context holds a forward URL, the request is forwarded there with the stored
 * parameters appended.
 */
package utils;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.gendb.GenSecLnkMylinks;
import austin.gendb.GenSecLnkMylinksTable;
import austin.jspTools.UtilBean;
import austin.locale.AustinPage;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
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

public class bookmarkServer extends HttpJspBase {

  /**
   * Page object id for this page. Every request uses it for the page URL, the view-access check,
   * the performance log label and the current submenu.
   */
  static int subMenu = ResourceList.PAGE_OBJ_BOOKMARK_SERVER;

  private boolean _jspx_inited = false;

  /**
   * Emits two fixed rows (my home, consoles), then one row per stored link. Any exception returns
   * "None Found<br>" instead of a partial table. For the link "P|a=1|T" the fields are [P, a=1,
   * T], giving href page URL + "?a=1" and the escaped title T. For the link "P" there is no query,
   * and P's page title is shown.
   */
  private static String renderBookMarks(AustinContext ctx) {
    //
    // Builds the HTML table for the bookmark component with my bookmarks.
    //
    StringBuffer l_output = new StringBuffer(1000);

    try {
      // A security context that does not implement IUserData throws here, and the catch below
      // turns that into the "None Found" result.
      IUserData user = (IUserData) ctx.getSecurityContext();

      int l_user_id = user.getUserId();

      l_output.append("<table border='0' cellspacing='0' cellpadding='0' width='100%' style='padding-left:3; padding-bottom:1'>");

      //
      // Add the my home as a standard bookmark
      //

      l_output.append("<tr bgcolor='ffffff' style='cursor:hand'>");
      l_output.append("<a class=popupMenu target=rightframe href='" + ctx.getPageURL(ResourceList.PAGE_OBJ_MY_HOME) + "'>"
          + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
      l_output.append(ctx.getPageTitle(ResourceList.PAGE_OBJ_MY_HOME));
      l_output.append("</td></a>");
      l_output.append("</tr>");

      //
      // Add the consoles
      //
      l_output.append("<tr bgcolor='f8f8f8' style='cursor:hand'>");
      l_output.append("<a class=popupMenu target=rightframe href='" + ctx.getPageURL(ResourceList.PAGE_OBJ_CONSOLES) + "'>"
          + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
      l_output.append(ctx.getPageTitle(ResourceList.PAGE_OBJ_CONSOLES));
      l_output.append("</td></a>");
      l_output.append("</tr>");

      //
      // Load the user's own bookmarks
      //

      GenSecLnkMylinks[] myLinks = GenSecLnkMylinksTable.getByUser(ctx, ctx.getCompanyId(), l_user_id);

      // Each link is stored as pageId[|query|title].

      for (int count = 0; count < myLinks.length; count++) {
        String[] linkFields = StringUtils.getFields(myLinks[count].getLink(), "|");

        AustinPage page = ctx.getLocaleContext().getPage(linkFields[0]);
        // Single quotes become &#39; because the href attribute is delimited by single quotes.
        String queryString = linkFields.length > 1 ? "?" + linkFields[1].replace("'", "&#39;") : "";
        // The stored title is HTML-escaped. When it is absent, the page's own title is used, as in
        // the two fixed rows.
        String title = linkFields.length > 2 ? StringUtils.escapeForHTML(linkFields[2]) : page.getTitle();

        // The row colour alternates by index: index 0 gets ffffff and index 1 gets f8f8f8. This
        // continues the pattern of the two fixed rows above.
        l_output.append("<tr bgcolor=" + (count % 2 == 0 ? "ffffff" : "f8f8f8") + " style='cursor:hand'>");
        l_output.append("<a class=popupMenu target=rightframe href='" + page.getURL() + queryString + "'> "
            + "<td onMouseOver=this.style.backgroundColor=\"e4e4e4\" onMouseOut=this.style.backgroundColor=\"\">");
        l_output.append(title);
        l_output.append("</td></a>");
        l_output.append("</tr>");
      }
      l_output.append("</table>");
    } catch (Exception e) {
      return "None Found<br>";
    }

    return l_output.toString();
  }

  /**
   * Called at the start of every request; it only sets the flag on the first call.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException,
      ServletException {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The arguments request a session, an 8192-character buffer and autoflush. The buffer lets
      // out.clear() discard output before the forwards below.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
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
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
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
      // No-cache headers make the browser fetch the list again after each add or delete.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // This replaces the content type set above, using the configured charset.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");

      AustinContext ctx = null;
      // Synchronizing on the session stops two concurrent requests from both creating a context.
      // Every request of the session then shares the stored one.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
          try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(),
                "austin.context.AustinContext");
          } catch (Exception e) {
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
          }

          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");

      // An unauthenticated user's validated request URI is saved as the forward URL, so login can
      // return here. Output is cleared and the request goes to the login page. This return happens
      // before the inner try, so the DB cleanup and thread unregistering below do not run.
      if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {
        FuzaoRequest l_req = new FuzaoRequest(request);

        String l_goto_url = ctx.getGUIContext().validateGotoURL(l_req.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(l_goto_url);

        out.write("\n");
        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");

        return;
      }

      try {
        // Paired with FuzaoThread.unregisterThread in the finally below.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

        FuzaoRequest req = new FuzaoRequest(request);
        // The log is reset and begun here; the finally block ends and dumps it under the same
        // label.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

        /* added the page check into header include security. */
        boolean denyFlag =
            subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                    ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                && subMenu != ResourceList.PAGE_OBJ_RENDERER
                && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
        // denyFlag holds only when the user lacks the "<pageId>__view" action and subMenu is none
        // of the listed exempt pages. austinOnlyFlag holds when the page is flagged and
        // ctx.isAustin() is false.
        boolean austinOnlyFlag =
            ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

        //if the user has no access to this page or the user trys to access austinOnly page from out of austin, invalidate it.
        if ((denyFlag || austinOnlyFlag) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {

          // Pages whose id starts with HELP_ are exempt. The request is not stopped here:
          // rendering continues, and only the context's valid state changes.
          ctx.setValid(false);
        }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        int l_company_id = ctx.getCompanyId();

        out.write("\n\n");
        out.write("\n");
        out.write("\n");

        //
        // if any addition or deletion to the command, do that..
        //
        Logger logger = Logger.getLogger("jsp.bookmarkServer");

        out.write("\n");

        // Only "add" and "del" change anything; other commands leave the stored links unchanged.
        String l_cmd = StringUtils.checkString(req.getParameter("my_links_doit"), null);
        String l_link = StringUtils.checkString(req.getParameter("my_links_submenu"), null);

        // A change is attempted only when my_links_submenu is present.
        if (null != l_link) {
          try {

            String l_querystring = StringUtils.checkString(req.getParameter("my_links_extra"), "");
            String l_title = StringUtils.checkString(req.getParameter("my_links_title"), "");

            l_querystring = StringUtils.unpackQueryString(l_querystring);
            // Builds the stored form that renderBookMarks splits. With an empty query it is the
            // bare page id, and any title is dropped. With page id P, unpacked query "a=1" and
            // title "T", it is "P|a=1|T". Delete matches this whole string, so the same query and
            // title must be sent again.
            l_link =
                ctx.getPageId(l_link)
                    + (l_querystring.equals("") ? "" : ( "|" + l_querystring + "|" + l_title));

            if (l_cmd.equals("add")) {
              GenSecLnkMylinksTable.insert(ctx,
                  new GenSecLnkMylinks(ctx.getCompanyId(), ((IUserData)ctx.getSecurityContext())
                      .getUserId(), l_link, new Date()));
            } else if (l_cmd.equals("del")) {
              GenSecLnkMylinksTable.delByUserLink(ctx, ctx.getCompanyId(), ((IUserData)ctx.getSecurityContext()).getUserId(), l_link);
            }
          } catch (Exception e) {
            // A failed change is only logged; the page still renders the current list.
            logger.error("Error deleting / adding a bookmark ", e);
          }
        }

        out.write("\n\n");
        out.write("<html>\n");
        out.write("<body>\n");
        out.write("<script>\n");
        // The table is placed inside a single-quoted JavaScript string, so it is escaped for
        // JavaScript first.
        out.write("var bkmrk = window.parent.BookMarks.instance;\n");
        out.write("var bookmarks_content = '");
        out.print(StringUtils.escapeForJS(renderBookMarks(ctx)));
        out.write("';\n");
        out.write("bkmrk.setContent(bookmarks_content);\n");
        out.write("</script>\n");
        out.write("</body>\n");
        out.write("</html>\n\n\n\n");
        out.write("\n\n\n\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n");
        out.write("\n\n");

        if (true)
        {
          out.write("\n");

        }
      }
      catch (Throwable th) {
        // The default response is a script that sends the top window to the static error page.
        String l_msg =
            "<script language=\"JavaScript\">\n" + "top.document.location.href = \""
                + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" + "</script>\n";

        // Non-AustinExceptions are logged; the stack trace replaces the redirect
        // only when exception_visible is "true" and ctx.isAustin() holds.
        try {
          if (!(th instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", th);
          }

          // The stack trace replaces the redirect only when exception_visible is "true" and
          // ctx.isAustin() holds.
          if ("true".equals(Configuration.getValue("exception_visible", ""))
              && ctx.isAustin()) {

            CharArrayWriter out2 = new CharArrayWriter(1000);

            PrintWriter w = new PrintWriter(out2);
            th.printStackTrace(w);

            l_msg = UtilBean.showError(ctx, out2.toString());

            w.close();
          }

          // catch while stack dumping.
        } catch (Throwable th2) {
        }

        finally {
          out.println(l_msg);
        }
      }

      finally {

        try {
          // The connection is cleaned up before the log is ended. The dump then runs inside a
          // transaction that is committed, or rolled back if any step throws. cleanUp runs again
          // in either case.
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();

          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        } catch (Throwable th) {
          ctx.getDBContext().rollback();
          th.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", th);
        } finally {
          ctx.getDBContext().cleanUp();
        }

        // Runs after every pass through the inner try, including after an error.
        FuzaoThread.unregisterThread();
      }

      //check the fowardURL and send parameters
      if (null == ctx || null == ctx.getGUIContext()
          || false == ctx.getGUIContext().isJSPForwardSet()) {
        out.write("\n");
        out.write("\n");
        out.write("\n\n\n");
      } else {
        // Appends the forward parameters as a query string in HashMap iteration order. For
        // example, {a=1, b=2} gives "?a=1&b=2". Keys and values are appended as they are.
        StringBuffer l_ret_param = new StringBuffer("");
        // append the forward parameters as a query string
        HashMap l_fwd_param_map = ctx.getGUIContext().getJSPForwardParams();

        if (null != l_fwd_param_map && l_fwd_param_map.size() > 0) {
          int counter = 0;
          for (Iterator it = l_fwd_param_map.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();

            String l_key = (String) entry.getKey();
            String l_val = (String) entry.getValue();

            if (counter == 0) {
              l_ret_param.append("?" + l_key + "=" + l_val + "");
            } else {
              l_ret_param.append("&" + l_key + "=" + l_val + "");
            }
            counter++;
          }
        }

        // Buffered output is discarded so that only the forward target's output is sent.
        out.clear();
        pageContext.forward("" + ctx.getGUIContext().getJSPForwardURL() + l_ret_param.toString()
            + "");
      }
    } catch (Exception ex) {
      // An uncaught exception discards buffered output and hands the error to the page context's
      // handler.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null)
        pageContext.handlePageException(ex);
    } catch (Error error) {
      // Errors are rethrown unchanged; any other Throwable is wrapped in a ServletException.
      throw error;
    } catch (Throwable throwable) {
      throw new ServletException(throwable);
    } finally {
      // Always flushes the writer and releases the page context, whatever path the request took.
      if (_jspx_out instanceof JspWriterImpl) {
        ((JspWriterImpl) _jspx_out).flush();
      }
      if (_jspxFactory != null)
        _jspxFactory.releasePageContext(pageContext);
    }
  }

}
