/*
 * Routes requests for the user and role administration page. It gets or creates a session-scoped
 * AustinContext and sends users who are not logged in to the login page, remembering the requested
 * URL. Otherwise it checks view access for the page, reads doit and doit2, runs the UserView and
 * UsersTable actions, and may record a forward URL with parameters on the GUI context. After
 * database cleanup, performance logging and commit or rollback, any recorded forward is followed
 * with its parameters appended as a query string. On failure it writes a script that sends the
 * browser to a static error page.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.security.ObjectActionInfo;
import austin.security.gui.UserView;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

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

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.JspWriterImpl;

public class sec_user_role_map extends org.apache.jasper.runtime.HttpJspBase {
  /**
   * Page identifier used to build the page URL, page id, access check and performance-log label
   * for every request.
   */
  static int   subMenu        = ResourceList.PAGE_OBJ_ADM_SEC_USER_ROLE_MAP;  
  static final String         cvsHeader           = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/sec_user_role_map.jsp#1 $";
  static final String         cvsTagName          = "$Name$";
  
  BackLink       bl    = null;
  ButtonList     buttonList = null;
  /**
   * doit and doit2 are instance fields, so all concurrent requests share them; they are only
   * written while holding the lock on this.
   */
  String         doit = null;
  String         doit2 = null;
  HttpServletRequest      request = null;
  AustinContext           ctx = null;
  
  /**
   * A request parameter wins over a request attribute, and "-1" marks absent. Example: no doit
   * parameter and attribute doit="view_user" gives doit="view_user". Callers must hold the lock on
   * this, because it overwrites the shared fields.
   */
  private void getInitialParameters(AustinContext context, HttpServletRequest req) throws Exception
  {
    ctx = context;
    request = req;
    doit                = StringUtils.checkString(request.getParameter("doit"), "-1");
    doit2                = StringUtils.checkString(request.getParameter("doit2"), "-1");
    if (doit.equals("-1"))
      doit                = StringUtils.checkString((String)request.getAttribute("doit"), "-1");
    if (doit2.equals("-1"))
      doit2                = StringUtils.checkString((String)request.getAttribute("doit2"), "-1");
  }

  private boolean _jspx_inited = false;

  /**
   * Synchronized so that the flag is set by exactly one caller.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // No error page, session required, 8192-character buffer, autoflush on. The buffer is what
      // allows the later out.clear() calls to discard output before forwarding.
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
      out.write("\n");
      // These three headers ask browsers and proxies not to cache the page.
      response.setHeader("Pragma", "no-cache"); 
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");
      // Replaces the ISO-8859-1 content type set above with the configured charset.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);
      out.write('\n');
      austin.context.AustinContext ctx = null;
      // Locking the session keeps two parallel requests from the same session from each creating
      // and storing their own context.
      synchronized (session) {
        ctx = (austin.context.AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write('\n');

      // check to see if they are still validated and go back to login if not
      if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
        // The current URI is validated and stored so the login page can forward back here after a
        // successful login.
        HttpServletRequest servletRequest = new FuzaoRequest( request );
        String gotoPage = ctx.getGUIContext().validateGotoURL( servletRequest.getRequestURI() );
        ctx.getGUIContext().setJSPForwardURL( gotoPage );
      
      
      out.write('\n');
      // Buffered output must be discarded before forwarding, because a forward on a committed
      // response fails.
      out.clear();
      pageContext.forward((austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN))+ "");
       
    } else {
    
        try {
          // Paired with FuzaoThread.unregisterThread() in the finally block below, which runs even
          // when the page throws.
          FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
          FuzaoRequest servletRequest = new FuzaoRequest( request );
          // The label passed to begin must match the one passed to end in the finally block.
          ctx.getPerfLog().reset();
          ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

          // True only when the page is not one of the exempt pages and the security context lacks
          // the "<pageId>__view" object action.
          boolean denyBoolean = subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) +"__view")) && subMenu!=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY && subMenu!=ResourceList.PAGE_OBJ_RENDERER && subMenu!=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT;
          boolean austinOnlyDeny = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();
          // Pages whose id starts with "HELP_" are never denied. Example: page id "HELP_USERS"
          // gives indexOf 0, so accessDenied is false even without view access.
          boolean accessDenied = (denyBoolean || austinOnlyDeny) && ctx.getPageId(subMenu).indexOf("HELP_")!=0;
          if (accessDenied){
            // A denied request marks the context invalid, and the action block below is skipped.
            ctx.setValid(false);
          }
          ctx.getGUIContext().setCurrentSubMenu( subMenu );
      ctx.getCompanyId();
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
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
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n");
      out.write("\n\n");
      if (!accessDenied) {
      servletRequest.setAttribute("showMessage", "");
      String doit;
      String doit2;
      // Local copies are taken inside the lock so that another request overwriting the shared
      // fields cannot change them during this request.
      synchronized (this) {
        getInitialParameters(ctx, servletRequest);
        doit = this.doit;
        doit2 = this.doit2;
      }
      UserView usrView = new UserView();
      usrView.doAction(servletRequest, ctx);
      out.println(" after user view do action ");
      // Actions on a single user forward to the user view page, passing the organization ids
      // along.
      if (doit2.equals("add_new_user") || doit.equals("add_new_user") || doit.equals("modify_user_roles") || doit.equals("save_usr_info") || doit.equals("modify_usr_profile") || doit.equals("reset_password") || doit.equals("view_user") || doit.equals("new_user") || doit.equals("usr_profile") ) {
        out.println("forwarding to jsp user view");
    	ctx.getGUIContext().setJSPForwardParam("doit", doit);
    	ctx.getGUIContext().setJSPForwardParam("doit2", doit2);
    	ctx.getGUIContext().setJSPForwardParam("organization_tree_id", servletRequest.getParameter("organization_tree_id"));
    	ctx.getGUIContext().setJSPForwardParam("organization_id", servletRequest.getParameter("organization_id"));
        ctx.getGUIContext().setJSPForwardURL(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_USER_VIEW));
      }
      // Runs whatever the UserView step decided. A later setJSPForwardURL call replaces an earlier
      // one.
      austin.security.gui.UsersTable usrList = new austin.security.gui.UsersTable();
      usrList.doAction(servletRequest, ctx);
      out.println(" after users table do action ");
      // Listing and enable or disable actions forward to the users table page.
      if (doit.equals("ok_delete_user") || doit.equals("display_users") || doit.equals("delete_users") || doit.equals("enable_user") || doit.equals("disable_user") || doit.equals("enable_users") || doit.equals("disable_users") ) {
        out.println("forwarding to jsp users table");
    	ctx.getGUIContext().setJSPForwardParam("doit", doit);
    	ctx.getGUIContext().setJSPForwardParam("doit2", doit2);
        ctx.getGUIContext().setJSPForwardURL(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS));
      }
      // Can override the previous forward. Example: doit="display_users" with
      // doit2="display_users_for_role" first selects the users page, then this branch replaces it
      // with the users-for-role page, because display_users is not in the exclusion list.
      if (doit2.equals("display_users_for_role") && ! (doit.equals("view_user") || doit.equals("modify_user_roles") || doit.equals("modify_usr_profile") || doit.equals("save_usr_info") || doit.equals("reset_password") || doit.equals("usr_profile") || doit.equals("add_user") )) {
    	ctx.getGUIContext().setJSPForwardParam("doit", doit);
    	ctx.getGUIContext().setJSPForwardParam("doit2", doit2);
        ctx.getGUIContext().setJSPForwardURL(austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS_FOR_ROLE));
      }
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
      // Default error output: a script that sends the top-level browser window to the static error
      // page.
      String text = "<script language=\"JavaScript\">\ntop.document.location.href = \"" + (austin.menu.Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR)) + "\"\n" +"</script>\n";
      try {
        // AustinException is not logged here; every other throwable is logged.
        if (! (t instanceof AustinException)) {
           Logger.getLogger("jsp.footer").error("Not an AustinException",t);
        }
        // The stack trace replaces the redirect script only when the exception_visible setting is
        // "true" and ctx.isAustin() is true.
        String exceptionVisible = austin.util.Configuration.getValue("exception_visible", "");
        if ("true".equals(exceptionVisible) && ctx.isAustin()) {
          CharArrayWriter cw = new CharArrayWriter(1000);
          PrintWriter pw = new PrintWriter(cw);
          t.printStackTrace(pw);
          text = UtilBean.showError(ctx, cw.toString());
          pw.close();
        }
      } catch (Throwable displayEx) {
      } finally {
         out.println(text);
      }
 } finally {
         try {
            // Order: clean up database work, close the performance entry, then write the
            // performance log in its own transaction and commit it. Any failure rolls back, and
            // cleanUp runs again in every case.
            ctx.getDBContext().cleanUp();
            ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
            ctx.getDBContext().useTransaction();
            ctx.getPerfLog().dump();
            ctx.getDBContext().commit();
         } catch (Throwable rbe) {
            ctx.getDBContext().rollback();
            rbe.printStackTrace();
            Logger.getLogger("jsp.footer").error("Performance: rollback",rbe);
         } finally {
            ctx.getDBContext().cleanUp();
         }
            FuzaoThread.unregisterThread();
    }
    
    // Checked only after the database finally block, so the commit or rollback has happened before
    // the forward. It also runs after the error path, where a recorded forward replaces the
    // printed error text.
    if( null != ctx &&
        null != ctx.getGUIContext() && 
        ctx.getGUIContext().isJSPForwardSet()
      )
    {
        // Builds the query string from the forward parameters: the first entry gets "?" and the
        // rest get "&". HashMap order decides the sequence. Example: doit="view_user" and
        // doit2="-1" give "?doit=view_user&doit2=-1" or the reverse. A null value, such as a
        // missing organization_id, becomes the text "null".
        StringBuffer paramString = new StringBuffer("");
        HashMap jspForwardParams = ctx.getGUIContext().getJSPForwardParams();
        if(  null != jspForwardParams &&
             jspForwardParams.size() > 0 
          )
        {
            Iterator i = jspForwardParams.entrySet().iterator();
            int p = 0;
            while(i.hasNext() )
            {
                Map.Entry me = (Map.Entry)i.next();
                String anObj = (String)me.getKey();
                String anObjValue = (String)me.getValue();
                if( p == 0 )
                {
                  paramString.append("?"+anObj+"="+anObjValue+"");
                }else {
                  paramString.append("&"+anObj+"="+anObjValue+"");
                }
                p++;
            }  
        }
        // Discards any text written so far so the forward can happen.
        out.clear();
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + paramString.toString());
        
    }else {
      out.write("\n");
      out.write("\n");
      out.write("\n");
    }
    }
      } catch (Exception ex) {
        // Discards buffered output before handing the exception to the page context.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(ex);
      } catch (Error ex) {
        // Errors pass through unchanged; any other non-Exception throwable is wrapped in a
        // ServletException.
        throw ex;
      } catch (Throwable ex) {
        throw new ServletException(ex);
      } finally {
        // Flushes remaining output and releases the page context on every path.
        if (out instanceof JspWriterImpl) {
            ((JspWriterImpl)out).flush();
        }
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
      }
  }
}
