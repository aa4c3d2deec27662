/*
 * Saves a user's page customization and then sends the request on to another page, writing only
 * blank text itself. It gets or creates the session context bean and forwards users who are not
 * logged in to the login page. It then checks view access and passes the request parameters to
 * SaveCustomize.makePageChanges. The forward URL and parameters are stored in the GUI context
 * while the page runs. They are used only after the finally block has closed the performance log
 * and committed or rolled back the database context.
 */
package lorrirel;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.jspTools.UtilBean;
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
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

import trigo_customization.common.SaveCustomize;

public class save_customize extends HttpJspBase {

  /**
   * Page constant that ties this page to the context's page URL, page id, access flag and current
   * submenu; every lookup below uses it.
   */
  static int subMenu = ResourceList.PAGE_OBJ_SAVE_CUSTOMIZE;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_customization/jsp/save_customize.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  /**
   * Set once by _jspx_init, which is synchronized so concurrent first requests agree on it;
   * nothing else happens on init.
   */
  private boolean _jspx_inited = false;

  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The 8192-byte buffer keeps the blank output uncommitted, so the later out.clear() and
      // forward can still replace it.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      HttpSession session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");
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

      // These headers tell the browser not to reuse this response.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");

      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

      // session-scoped context bean
      AustinContext ctx;
      // Locking on the session stops two requests of the same session from each creating a context
      // bean; the second finds the first one's bean.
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

      ISecurityAuthenticationHandler authHandler = (ISecurityAuthenticationHandler) ctx.getSecurityContext();

      // For a user who is not logged in, the checked request URI is stored so login can return
      // here; the buffered output is then cleared and the request forwarded, skipping the cleanup
      // block below.
      if (!authHandler.isValid()) {
        HttpServletRequest loginRequest = new FuzaoRequest(request);
        String from_url = ctx.getGUIContext().validateGotoURL(loginRequest.getRequestURI());
        ctx.getGUIContext().setJSPForwardURL(from_url);
        out.write("\n");
        out.clear();
        pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
      }

      try {
        // Matched by unregisterThread after the database cleanup at the end of this try.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

        ServletRequest requestWrapper = new FuzaoRequest(request);
        ctx.getPerfLog().reset();
        // The end call in the finally block must use this same "Page::" label.
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
        // True only when the page is not one of the listed exempt pages and the user lacks the
        // "<pageId>__view" action.
        boolean noAccessToDenied = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
                                    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                                    && !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
                                    && subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                                    && subMenu != ResourceList.PAGE_OBJ_RENDERER
                                    && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                                    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT);
        boolean noAccessToAustinOnly = (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin());
        boolean accessDenied = false;
        // Page ids starting with HELP_ are never denied: "HELP_X".indexOf("HELP_") is 0, while
        // "MY_HELP_X" gives 3 and can still be denied.
        if ((noAccessToDenied || noAccessToAustinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
          ctx.setValid(false);
          accessDenied = true;
        }

        ctx.getGUIContext().setCurrentSubMenu(subMenu);
        ctx.getCompanyId();

        out.write("\n\n");
        out.write("\n");
        out.write("\n\n\n");

        // Missing parameters fall back to the second argument; "move" feeds sizeNId and "add"
        // feeds sizeMId.
        int page_id = StringUtils.checkInt(requestWrapper.getParameter("page_id"), 0);
        String page_name = StringUtils.checkString(requestWrapper.getParameter("page_name"), "My Page");
        String removeTileId = StringUtils.checkString(requestWrapper.getParameter("remove"), "-1");
        String sizeNId = StringUtils.checkString(requestWrapper.getParameter("move"), "-1");
        String sizeMId = StringUtils.checkString(requestWrapper.getParameter("add"), "-1");
        String del_page = StringUtils.checkString(requestWrapper.getParameter("delete_page"), "0");

        out.write("\n\n");

        String errorMsg = new String("");

        // A denied request only gets the no-privilege page as its target, with no forward
        // parameters.
        if (accessDenied) {
          ctx.getGUIContext().setJSPForwardURL("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE));
        } else {
          try {
            // The returned page id replaces the requested one, so the forward carries the id of
            // the saved page.
            page_id = SaveCustomize.makePageChanges(ctx,
                                                    ((IUserData) ctx.getSecurityContext()).getUserId(),
                                                    ctx.getCompanyId(),
                                                    page_id,
                                                    page_name,
                                                    removeTileId,
                                                    sizeNId,
                                                    sizeMId,
                                                    del_page);

            ctx.getGUIContext().setJSPForwardURL("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_MY_HOME));
            ctx.getGUIContext().setJSPForwardParam("page_id", page_id + "");
            ctx.getGUIContext().setJSPForwardParam("page_name", page_name + "");
            // errorMsg is still empty on this path, so an empty errorMsg parameter is forwarded.
            ctx.getGUIContext().setJSPForwardParam("errorMsg", URLEncoder.encode(errorMsg));
          } catch (SaveCustomize.StayOnCustomizeThisPage e) {
            // stay on the customize page and pass the error message along
            String errorMsg2 = "" + e;
            // page_id keeps the request value here because the assignment above did not complete.
            ctx.getGUIContext().setJSPForwardURL("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_CUSTOMIZE));
            ctx.getGUIContext().setJSPForwardParam("page_id", page_id + "");
            ctx.getGUIContext().setJSPForwardParam("page_name", page_name + "");
            ctx.getGUIContext().setJSPForwardParam("errorMsg", URLEncoder.encode(errorMsg2));
          } catch (Exception e) {
            // unexpected error: go home and pass the exception text along
            String errorMsg2 = "" + e;
            ctx.getGUIContext().setJSPForwardURL("" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_MY_HOME));
            ctx.getGUIContext().setJSPForwardParam("page_id", page_id + "");
            ctx.getGUIContext().setJSPForwardParam("page_name", page_name + "");
            ctx.getGUIContext().setJSPForwardParam("errorMsg", URLEncoder.encode(errorMsg2));
          }
        }

        out.write("\n\n\n");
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

      } catch (Throwable _t) {
        // The default output sends the top window to the static error page.
        String errorOutput = "<script language=\"JavaScript\">\ntop.document.location.href = \""
            + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
            + "</script>\n";

        try {
          if (!(_t instanceof AustinException)) {
            Logger.getLogger("jsp.footer").error("Not an AustinException", _t);
          }
          // Only when the exception_visible setting is "true" and ctx.isAustin() holds, the stack
          // trace is shown through UtilBean.showError in place of the script.
          if ("true".equals(Configuration.getValue("exception_visible", "")) && ctx.isAustin()) {
            CharArrayWriter caw = new CharArrayWriter(1000);
            PrintWriter caw_pw = new PrintWriter(caw);
            _t.printStackTrace(caw_pw);
            errorOutput = UtilBean.showError(ctx, caw.toString());
            caw_pw.close();
          }
        } catch (Throwable _t2) {
        } finally {
          // Printed in finally, so the error output appears even if logging or rendering threw;
          // that second throwable is dropped.
          out.println(errorOutput);
        }

      } finally {
        // This block runs after success, denial or error. Cleanup and the end of the timing come
        // first, then useTransaction, so that dump runs inside a transaction that is committed.
        // Any failure rolls back and is logged, and cleanUp runs again in all cases.
        try {
          ctx.getDBContext().cleanUp();
          ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
          ctx.getDBContext().useTransaction();
          ctx.getPerfLog().dump();
          ctx.getDBContext().commit();
        } catch (Throwable t) {
          ctx.getDBContext().rollback();
          t.printStackTrace();
          Logger.getLogger("jsp.footer").error("Performance: rollback", t);
        } finally {
          ctx.getDBContext().cleanUp();
        }
        FuzaoThread.unregisterThread();
      }

      // With no forward target, the response is just the blank text or error script already
      // written.
      if ((ctx == null) || (ctx.getGUIContext() == null) || (!ctx.getGUIContext().isJSPForwardSet())) {
        out.write("\n");
        out.write("\n");
        out.write("\n");
        return;
      }

      // Builds the query string in HashMap iteration order: {page_id=5, page_name=Home} gives
      // "?page_id=5&page_name=Home" or the reverse order. Values are appended as stored, and only
      // errorMsg was URL-encoded when it was set.
      StringBuffer forwardParams = new StringBuffer("");
      HashMap params = ctx.getGUIContext().getJSPForwardParams();

      if ((null != params) && (params.size() > 0)) {
        java.util.Iterator it = params.entrySet().iterator();
        int index = 0;

        while (it.hasNext()) {
          Map.Entry e = (Map.Entry) it.next();
          String key = (String) e.getKey();
          String value = (String) e.getValue();

          if (index == 0) {
            forwardParams.append("?" + key + "=" + value);
          } else {
            forwardParams.append("&" + key + "=" + value);
          }

          index++;
        }
      }

      // Clearing first means the forwarded page starts with an empty body; this works only because
      // nothing has been flushed yet.
      out.clear();
      pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + forwardParams.toString());

    } catch (Exception e) {
      // Other exceptions have the buffer cleared and are passed to the page context's error
      // handling, Errors are rethrown, and any other throwable is wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(e);
    } catch (Error e) {
      throw e;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Runs on every path: it flushes the writer and returns the page context to the factory.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

}
