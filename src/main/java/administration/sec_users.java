/*
 * Serves the security-users administration page. It checks that the session's user is logged in
 * and may view the page, runs the user list and users table actions on the request, and then
 * forwards to one of three follow-up pages chosen from the doit and doit2 values. The
 * session-scoped context carries the security state, GUI forward state, performance log and
 * database context through every step. Forward targets and their parameters are stored on the GUI
 * context while the request is processed, then read back to build the forward URL. After each
 * authenticated request the database context is committed or rolled back and then cleaned up,
 * whether processing succeeded or failed.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Const;
import austin.util.FuzaoThread;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;

/*
 * Security Users Tabbed Interface Page
 */

public class sec_users extends HttpJspBase {
  /**
   * Fixed page id for this page, used for the access check, the performance-log label and the
   * current sub-menu.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ADM_SEC_USERS;

  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/sec_users.jsp#1 $";
  static final String cvsTagName = "$Name$";



  BackLink bl = null;
  ButtonList buttonList = null;


  /**
   * These fields belong to the single servlet instance, so concurrent requests share them; they
   * are written and read only inside the synchronized (this) block in _jspService.
   */
  String doit = null;
  String doit2 = null;

  HttpServletRequest request = null;
  AustinContext ctx = null;

  private boolean _jspx_inited = false;

  /**
   * Resolves doit and doit2 in this order: request parameter first, then request attribute, then
   * "-1". For example, with no doit parameter but a doit attribute of display_users, doit becomes
   * display_users.
   */
  private void getInitialParameters(AustinContext ctx,
          HttpServletRequest request) throws Exception {
    this.ctx = ctx;
    this.request = request;
    this.doit = austin.util.StringUtils.checkString(request.getParameter("doit"),
            "-1");
    this.doit2 = austin.util.StringUtils.checkString(request.getParameter(
            "doit2"), "-1");

    // A "-1" from the parameter lookup means it found no usable value, so the attribute set
    // earlier on the same request is used as the fallback.
    if (this.doit.equals("-1")) {
      doit = austin.util.StringUtils.checkString((String) request
              .getAttribute("doit"), "-1");
    }
    if (this.doit2.equals("-1")) {
      doit2 = austin.util.StringUtils.checkString((String) request
              .getAttribute("doit2"), "-1");

    }

  }

  /**
   * Only sets a flag; synchronized so concurrent first requests see a consistent value.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(final HttpServletRequest request,
          HttpServletResponse response) throws java.io.IOException,
          ServletException {
    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    Object page = this;
    javax.servlet.jsp.JspWriter out = null;

    try {
      _jspx_init();
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // Requests a session, an 8192-byte output buffer and autoflush; the buffer is what lets
      // out.clear() discard text before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
              "", true, 8192, true);
      pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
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

      // disable caching
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // Sets the content type again, this time with the charset from Const.CHARSET_VALUE.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write("\n");
      AustinContext ctx = null;
      // Locking the session stops two concurrent requests from the same session from each creating
      // and storing a separate context.
      synchronized (session) {
        ctx = (austin.context.AustinContext) pageContext
                .getAttribute("ctx",
                        javax.servlet.jsp.PageContext.SESSION_SCOPE);
        if (ctx == null) {
          try {
            ctx = (austin.context.AustinContext) java.beans.Beans
                    .instantiate(getClass().getClassLoader(),
                            "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(
                    " Cannot create bean of class "
                            + "austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx,
                  javax.servlet.jsp.PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');

      // Users who are not authenticated never reach the action code. Their validated request URI
      // is stored as the forward URL, and they are sent to the login page.
      if (!((ISecurityAuthenticationHandler) (ctx.getSecurityContext())).isValid()) {

        HttpServletRequest fuzaoHTTPServletRequest = new FuzaoRequest(request);
        String url = ((FuzaoRequest) fuzaoHTTPServletRequest).getRequestURI();
        url = ctx.getGUIContext().validateGotoURL(url);

        //SECURITY ENFORCEMENT
        ctx.getGUIContext().setJSPForwardURL(url);
        out.write('\n');
        out.clear();
        pageContext.forward(Tools.getURL(ctx,
                ResourceList.PAGE_OBJ_ENTER_LOGIN)
                + "");

      } else {

        try {
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
          HttpServletRequest fuzaoHTTPServletRequest = new FuzaoRequest(request);

          ctx.getPerfLog().reset();
          ctx.getPerfLog().begin(
                  "Page::" + ctx.getPageURL(subMenu));
          boolean isAccessRight = true;
          // The view right is looked up as the object action "<pageId>__view". A page without that
          // right is still allowed if it is one of the listed exempt pages.
          if (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
                  && ((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(
                  austin.security.ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__"
                          + "view")) == false) {
            // these pages stay reachable without the view right
            if (subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
                    && subMenu != ResourceList.PAGE_OBJ_RENDERER
                    && subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
                    && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT)
              isAccessRight = false;

          }
          boolean isValid = true;

          if (ctx.getPageAustinOnlyFlag(subMenu) == true && !ctx.isAustin()) {
            // Austin-only pages cannot be accessed by non-Austin users
            isValid = false;
          }

          // A denied page is still served when its page id starts with "HELP_". Otherwise the
          // context is marked invalid and the user is forwarded to the no-privilege page.
          if ((!isAccessRight || !isValid)
                  && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
            ctx.setValid(false);
            out.clear();
            pageContext.forward(Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE) + "");
            // This return leaves from inside the try, so the finally block below still cleans up
            // the database context and unregisters the thread.
            return;
          }

          ctx.getGUIContext().setCurrentSubMenu(subMenu);

          ctx.getCompanyId();

          out.write("\n\n");
          out.write("\n");
          out.write("\n\n");
          out.write("\n\n");
          out.write("\n");
          out.write("\n\n\n");

          String doit = "display_users";
          // Stores display_users as the doit attribute, so a request without a doit parameter
          // falls back to the users-table action.
          fuzaoHTTPServletRequest.setAttribute("doit", doit);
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
          out.write("\n");
          out.write("\n");
          out.write("\n\n");
          out.write("\n");
          out.write("\n\n\n");
          out
                  .write("\n\n");

          fuzaoHTTPServletRequest.setAttribute("showMessage", "");

          // This must run after the attribute above is set and before the checks below, which read
          // the values it fills in.
          String doit2;
          // Copies the shared fields into locals while holding the lock, so another request cannot
          // overwrite them between the read and their use below.
          synchronized (this) {
            getInitialParameters(ctx, fuzaoHTTPServletRequest);
            doit = this.doit;
            doit2 = this.doit2;
          }

          /* Process the 'users on the list' page */
          austin.security.gui.UserView newUserView = new austin.security.gui.UserView();
          newUserView.doAction(fuzaoHTTPServletRequest, ctx);

          /* Process the 'view user'page */
          out.println(" after user view do action ");
          // The three routing blocks run in sequence, and each sets the forward URL, so the last
          // matching block wins. For doit=display_users with doit2=add_new_user, the user-view
          // target is replaced by the display-users target.
          if (doit2.equals("add_new_user") || doit.equals("add_new_user")
                  || doit.equals("modify_user_roles")
                  || doit.equals("save_usr_info")
                  || doit.equals("modify_usr_profile")
                  || doit.equals("reset_password") || doit.equals("view_user")
                  || doit.equals("new_user") || doit.equals("usr_profile")) {
            out.println("forwarding to jsp user view");
            ctx.getGUIContext().setJSPForwardParam("doit", doit);
            ctx.getGUIContext().setJSPForwardParam("doit2", doit2);
            ctx.getGUIContext().setJSPForwardParam(
                    "organization_tree_id",
                    fuzaoHTTPServletRequest
                            .getParameter("organization_tree_id"));
            ctx.getGUIContext().setJSPForwardParam(
                    "organization_id",
                    fuzaoHTTPServletRequest.getParameter("organization_id"));
            ctx.getGUIContext().setJSPForwardURL(
                    Tools.getURL(ctx,
                            ResourceList.PAGE_OBJ_ADM_USER_VIEW));

          }
          /* Process the 'users table'page' */
          austin.security.gui.UsersTable newUsersTable = new austin.security.gui.UsersTable();
          newUsersTable.doAction(fuzaoHTTPServletRequest, ctx);

          /* Process and display the 'display users table'page' */
          out.println(" after users table do action ");
          // This block can only override the user-view target. For doit=view_user the two lists do
          // not overlap, so the user-view target stands.
          if (doit.equals("ok_delete_user") || doit.equals("display_users") ||
                  doit.equals("delete_users") ||
                  doit.equals("enable_user") ||
                  doit.equals("disable_user") ||
                  doit.equals("enable_users") || doit.equals("disable_users")) {
            out.println("forwarding to jsp users table");

            ctx.getGUIContext().setJSPForwardParam("doit", doit);
            ctx.getGUIContext().setJSPForwardParam("doit2", doit2);
            ctx.getGUIContext().setJSPForwardURL(
                    Tools.getURL(ctx,
                            ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS));
          }
          // Runs last, so for doit2=display_users_for_role with doit=display_users it replaces the
          // display-users target with the users-for-role page.
          if (doit2.equals("display_users_for_role")
                  && !doit.equals("view_user")
                  && !doit.equals("modify_user_roles")
                  && !doit.equals("modify_usr_profile")
                  && !doit.equals("save_usr_info")
                  && !doit.equals("reset_password")
                  && !doit.equals("usr_profile") && !doit.equals("add_user")) {

            ctx.getGUIContext().setJSPForwardParam("doit", doit);
            ctx.getGUIContext().setJSPForwardParam("doit2", doit2);
            ctx.getGUIContext().setJSPForwardURL(
                    Tools.getURL(ctx,
                            ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS_FOR_ROLE));
          }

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
          out.write('\n');
        } catch (Throwable t) {
          // By default the error output is a script that sends the top window to the static error
          // page. Any Throwable from the processing above ends up here.
          String err = "<script language=\"JavaScript\">\n"
                  + "top.document.location.href = \""
                  + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)
                  + "\"\n" + "</script>\n";
          try {
            if (!(t instanceof austin.error.AustinException)) {
              Logger log = Logger.getLogger("jsp.footer");
              log.error("Not an AustinException", t);
            }

            // Only when exception_visible is configured as "true" and the context reports isAustin
            // is the redirect replaced by a rendered stack trace.
            if ("true".equals(austin.util.Configuration.getValue(
                    "exception_visible", "")) && ctx.isAustin()) {
              java.io.CharArrayWriter caw = new java.io.CharArrayWriter(
                      1000);
              java.io.PrintWriter pw = new java.io.PrintWriter(caw);
              t.printStackTrace(pw);
              err = UtilBean.showError(ctx, caw.toString());
              pw.close();
            }
          } catch (Throwable tt) {

          } finally {
            // Any failure while logging or rendering is swallowed by the empty catch, so err is
            // still written, falling back to the redirect script.
            out.println(err);
          }
        } finally {
          try {
            ctx.getDBContext().cleanUp();
            // The page timer is stopped before dump, so the dump includes this page's span. Dump
            // runs between useTransaction and commit, so any failure in these steps leads to a
            // rollback.
            ctx.getPerfLog().end(
                    "Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
          } catch (Throwable t) {
            ctx.getDBContext().rollback();
            t.printStackTrace();
            Logger perfLog = Logger.getLogger("jsp.footer");
            perfLog.error("Performance: rollback", t);
          } finally {
            // Cleans up again whether commit or rollback happened, leaving the database context
            // reset for the session's next request.
            ctx.getDBContext().cleanUp();
          }
          FuzaoThread.unregisterThread();
        }

        // Forward if needed
        if (null == ctx
                || null == ctx.getGUIContext()
                || !ctx.getGUIContext().isJSPForwardSet()) {
          // With no forward recorded, the buffered text written so far is the whole response.
          out.write("\n");
          out.write("\n");
          out.write("\n");
          return;
        }

        StringBuffer params = new StringBuffer("");
        HashMap<String, String> hmParams = ctx.getGUIContext()
                .getJSPForwardParams();

        // Builds the query string with "?" before the first pair and "&" before the rest. For
        // example, {doit=view_user, doit2=-1} gives "?doit=view_user&doit2=-1"; HashMap iteration
        // order decides the pair order. A null value is written as the text null.
        if (null != hmParams && hmParams.size() > 0) {
          int nCount = 0;
          for (Map.Entry<String, String> pairs : hmParams.entrySet()) {
            String strKey = pairs.getKey();
            String strValue = pairs.getValue();
            if (nCount == 0) {
              params.append("?" + strKey + "=" + strValue + "");
            } else {
              params.append("&" + strKey + "=" + strValue + "");
            }
            nCount++;
          }
        }
        // Discards the buffered output, including the println markers, so that the forward can
        // take place.
        out.clear();
        pageContext.forward(ctx.getGUIContext()
                .getJSPForwardURL()
                + params.toString());
      }

    } catch (Exception ex) {
      final java.lang.Throwable t = ex;
      // Clears buffered output only when there is a buffer, then passes the exception to the
      // container's page error handling.
      if (out != null && out.getBufferSize() != 0) {
        out.clearBuffer();
      }
      if (pageContext != null)
        pageContext.handlePageException(t);
    } finally {
      // Flushes the writer and releases the page context whether the request ended normally, by
      // forward, or with an exception.
      if (out instanceof org.apache.jasper.runtime.JspWriterImpl)
        ((org.apache.jasper.runtime.JspWriterImpl) out).flush();
      if (_jspxFactory != null)
        _jspxFactory.releasePageContext(pageContext);
    }
  }
}
