/*
 * Serves the signed-in user's own profile page as a servlet: it ensures a session context exists,
 * sends unauthenticated or unauthorised users to the login page, and then publishes the current
 * user's id and name as request attributes. It then runs the user-view and users-table actions,
 * and records a forward target and parameters on the GUI context according to the doit and doit2
 * values. A finally block closes the performance log and commits or rolls back the database work
 * before any forward happens. The recorded target is then reached by building a query string from
 * the forward parameters.
 */
package administration;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.error.AustinException;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.gui.UserView;
import austin.security.gui.UsersTable;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.selectBeans.BackLink;
import austin.util.ButtonList;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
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
import org.apache.jasper.runtime.JspWriterImpl;

public class usr_profile extends org.apache.jasper.runtime.HttpJspBase {
  
	/**
	 * Page identifier used for URL lookup, the access check, performance labels and the current
	 * sub-menu; every request served by this class uses the same value.
	 */
	static int subMenu = ResourceList.PAGE_OBJ_ADM_USR_PROFILE;
	static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/usr_profile.jsp#1 $";
	static final String cvsTagName = "$Name$";
	
	BackLink bl=null;
	ButtonList buttonList=null;
	String doit=null;
	String doit2=null;
	/**
	 * These instance fields are shared by every request this servlet instance serves, so they are
	 * written and read only inside the synchronized(this) block in the service method.
	 */
	HttpServletRequest request=null;
	AustinContext ctx=null;

  
  /**
   * Resolves doit and doit2, preferring the request parameter, then the request attribute of the
   * same name, then "-1". For example, with no doit parameter but a "usr_profile" attribute
   * already set, doit becomes "usr_profile". It also stores ctx and request in the shared fields.
   */
  private void getInitialParameters(AustinContext ctx, HttpServletRequest request)
	throws
		Exception
	{
		
		this.ctx = ctx;
		this.request = request;
		doit		 = StringUtils.checkString(request.getParameter("doit"), "-1");
		doit2		= StringUtils.checkString(request.getParameter("doit2"), "-1");
		if (doit.equals("-1")) doit = StringUtils.checkString((String)request.getAttribute("doit"), "-1");
		if (doit2.equals("-1")) doit2 = StringUtils.checkString((String)request.getAttribute("doit2"), "-1");
	
		
	}
   private boolean _jspx_inited = false;
  /**
   * Synchronized so the one-time flag is set once even when the first requests arrive
   * concurrently.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  	
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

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
      // This content type is replaced further down by one built from Const.CHARSET_VALUE.
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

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

	
// These three headers ask browsers and proxies not to cache the page, so a profile is never shown
// from a stale copy.
response.setHeader("Pragma","no-cache");
response.setHeader("Expires","-1");
response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
response.setContentType("text/html; charset="+ Const.CHARSET_VALUE); 
      out.write("\n");
 
    AustinContext ctx = null;
    // Locking on the session stops two concurrent requests in one session from each creating and
    // storing their own context.
    synchronized(session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx",PageContext.SESSION_SCOPE);

       if (ctx == null) {
          try {
             ctx = (AustinContext) Beans.instantiate(
             this.getClass().getClassLoader(), "austin.context.AustinContext");
         } catch (Exception e) {
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", e);
         }
         pageContext.setAttribute("ctx", ctx,PageContext.SESSION_SCOPE);
      }
    }

      out.write("\n");

		    // For an unauthenticated session, the requested URI is validated and saved as the
		    // forward URL, so the login page can return here, before forwarding to login.
		    if(!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() ) {
		    	request = new FuzaoRequest(request);	 
				String goToURL =  ctx.getGUIContext().validateGotoURL(request.getRequestURI());
		    	ctx.getGUIContext().setJSPForwardURL(goToURL);

      out.write("\n");

// The buffer is cleared because a forward cannot carry output already written.
out.clear();
pageContext.forward("" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) +""); 
	   	return;
		    }
    
    try {
        
        // Registers the thread for this page; it is released by FuzaoThread.unregisterThread in
        // the finally block, whatever the outcome.
        FuzaoThread.registerJSP( ctx.getPageURL(subMenu) );
        
		request = new FuzaoRequest(request);	 

        // Resets the performance log so this page's timing starts fresh; it is closed with end and
        // dumped in the finally block.
        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin( "Page::" + ctx.getPageURL(subMenu) );

	    // Access is refused only when the user lacks the "<pageId>__view" action and the page is
	    // not one of the listed exempt pages.
	    boolean invalidAction =
	    	subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE
		&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT
		&& !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view"))
		&& subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY
		&& subMenu != ResourceList.PAGE_OBJ_RENDERER
		&& subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP
		&& subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;
        // A page flagged for that kind of context only is refused to any other context.
        boolean austinOnly =
		ctx.getPageAustinOnlyFlag(subMenu)
		&& !ctx.isAustin();

		// Pages whose id begins with "HELP_" (indexOf returns 0) are never refused. For example,
		// an id of "HELP_PROFILE" skips the redirect even when access is missing.
		if ((invalidAction || austinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
			// Marks the context invalid before the forward to login.
			ctx.setValid(false);
			out.clear();
			pageContext.forward("" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
			return;
	    }

	    ctx.getGUIContext().setCurrentSubMenu(subMenu);
	    int company_id = ctx.getCompanyId();
	
 
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n");

/* =========================================*/
/* get user information from security context*/
/* =========================================*/
int user_id = ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getUserId();
String username = ((austin.security.interfaces.IUserData)ctx.getSecurityContext()).getUsername();

/* ====================================*/
/* set doit attribute to usr_profile   */
/* ====================================*/
String doit="usr_profile";
// Exposes "usr_profile" as the doit attribute, so getInitialParameters falls back to it when the
// request has no doit parameter. The forward tests below read this local, which holds
// "usr_profile".
request.setAttribute("doit", doit);
/* ====================================*/
/* set userIDField to user_id          */
/* ====================================*/
request.setAttribute("userIDField", Integer.toString(user_id));
/* ====================================*/
/* set userNameField to username       */
/* ====================================*/
request.setAttribute("userNameField", username);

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
      out.write("\n\n");

	
/* ===========================*/
/* set showMessage to nothing */
/* ===========================*/
request.setAttribute("showMessage", "");

/* =====================*/
/* get initial vales    */
/* =====================*/
String doit2;
// doit2 is copied into a local while the lock is held, so later tests are not affected by another
// request overwriting the shared field.
synchronized (this) {
	getInitialParameters(ctx,request);
	doit2 = this.doit2;
}

/* ================================*/
/* call USER VIEW doAction         */
/* ================================*/
new UserView().doAction(request, ctx);
// Written to the buffered output, which the clear before a forward discards.
out.println(" after user view do action ");

/* ==============================================*/
/* if doit is equal to some values forward to    */
/* the user view                                 */
/* ==============================================*/
if(doit2.equals("add_new_user") ||
   doit.equals("add_new_user") ||
   doit.equals("modify_user_roles") ||
   doit.equals("save_usr_info") ||
   doit.equals("modify_usr_profile") ||
   doit.equals("reset_password") ||
   doit.equals("view_user") ||
   doit.equals("new_user") ||
   doit.equals("usr_profile")){

	out.println("forwarding to jsp user view");

    // The doit, doit2 and organization values set here become query parameters when the page
    // forwards to the user view.
    ctx.getGUIContext().setJSPForwardParam("doit",doit);
    ctx.getGUIContext().setJSPForwardParam("doit2",doit2);
    ctx.getGUIContext().setJSPForwardParam("organization_tree_id",request.getParameter("organization_tree_id"));
    ctx.getGUIContext().setJSPForwardParam("organization_id",request.getParameter("organization_id"));

	// Records the user-view page as the forward target; a later branch that also matches replaces
	// it.
	ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ADM_USER_VIEW));
}

/* =================================*/
/* call USER TABLE doAction         */
/* =================================*/
new UsersTable().doAction(request, ctx);
out.println(" after users table do action ");

/* ================================================*/
/* if doit is equal to some values forward to      */
/* the users table                                 */
/* ================================================*/
if (doit.equals("ok_delete_user") ||
	doit.equals("display_users") ||
	doit.equals("delete_users") ||
	doit.equals("enable_user") ||
	doit.equals("disable_user") ||
	doit.equals("enable_users") ||
	doit.equals("disable_users")){

	out.println("forwarding to jsp users table");

	// A match here overwrites any target and doit values recorded by the block above, since
	// forward parameters are keyed by name.
	ctx.getGUIContext().setJSPForwardParam("doit",doit);
        ctx.getGUIContext().setJSPForwardParam("doit2",doit2);

	ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS));
}

/* ================================================================================*/
/* if doit2 is display_users_for_role (and doit is none of some values) forward    */
/* to the users for role table                                                     */
/* ================================================================================*/
if ( doit2.equals("display_users_for_role") &&
	!doit.equals("view_user") &&
	!doit.equals("modify_user_roles") &&
	!doit.equals("modify_usr_profile") &&
	!doit.equals("save_usr_info") &&
	!doit.equals("reset_password") &&
	!doit.equals("usr_profile") &&
	!doit.equals("add_user")){

	ctx.getGUIContext().setJSPForwardParam("doit",doit);
        ctx.getGUIContext().setJSPForwardParam("doit2",doit2);

	// Only doit2 equal to "display_users_for_role", together with a doit outside the excluded
	// list, selects the users-for-role page.
	ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ADM_DISPLAY_USERS_FOR_ROLE));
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
      out.write("\n");

            } catch (Throwable e) {

                  // By default, any failure inside the page sends the whole window to the static
                  // error page through a script.
                  String showError = "<script language=\"JavaScript\">\ntop.document.location.href = \"" 
                                  + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                                  "</script>\n"; 

                 try {
                       // Only failures that are not AustinException are logged here.
                       if (! (e instanceof AustinException)) Logger.getLogger("jsp.footer").error("Not an AustinException", e);

                       String exceptionVisible = Configuration.getValue("exception_visible", "");
                       // A stack trace replaces the redirect script only when the
                       // "exception_visible" setting is exactly "true" and the context passes
                       // isAustin.
                       if ("true".equals(exceptionVisible) && ctx.isAustin()) {
                               CharArrayWriter carrw = new CharArrayWriter(1000);
                               PrintWriter pw = new PrintWriter(carrw);
                               e.printStackTrace(pw);
                               showError = UtilBean.showError(ctx, carrw.toString()); 
                              pw.close();
                       }
        

                  } catch (Throwable tset) {

                       } finally {

                           // Printed from a finally block, so the error output is written even if
                           // building the detailed message fails.
                           out.println(showError);
                  }
            } finally {
               try{
                   // Database work is cleaned up, the performance log is closed and dumped in its
                   // own transaction, and then committed. Any failure rolls back and is logged,
                   // and cleanUp runs again regardless.
                   ctx.getDBContext().cleanUp();

                   ctx.getPerfLog().end( "Page::" + ctx.getPageURL(subMenu) );
                   ctx.getDBContext().useTransaction();

                   ctx.getPerfLog().dump();

                   ctx.getDBContext().commit();
               } catch (Throwable t ){
                   ctx.getDBContext().rollback();

                   t.printStackTrace();
                   Logger.getLogger("jsp.footer").error("Performance: rollback", t);

               } finally {
                    ctx.getDBContext().cleanUp();
               }


                // Runs on both success and failure, pairing with registerJSP above.
                FuzaoThread.unregisterThread();
            }
        
            
/* =================================================================*/
/* build the query string from the forward params and forward,      */
/* or if not forwarding just dropout                                */
/* =================================================================*/
        if ( (null!=ctx) && (null != ctx.getGUIContext()) && ctx.getGUIContext().isJSPForwardSet()  ){
            
            // Query string built from the forward parameters. For example, {doit=usr_profile,
            // doit2=-1} gives "?doit=usr_profile&doit2=-1": the first pair takes "?" and later
            // ones "&", in the map's iteration order.
            StringBuffer  forwardTo = new StringBuffer("");
            HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
            if (null != forwardParams && forwardParams.size() > 0 ) {
                int counter = 0;
                for (Iterator it = forwardParams.entrySet().iterator(); it.hasNext(); counter++) {
                   Map.Entry pairs = (Map.Entry)it.next();
                   String key = (String)pairs.getKey();
                   String value = (String)pairs.getValue();
                  if (counter == 0)
                  forwardTo.append("?"+key+"="+value+"");
                else
                      forwardTo.append("&"+key+"="+value+"");
                }
            }
 
 out.clear();
// Reached after the commit and thread release, so the target page runs after this page's database
// work is finished.
pageContext.forward("" + ctx.getGUIContext().getJSPForwardURL() + forwardTo.toString() + "");
    
    } else {       
            out.write( "\n");
            out.write( "\n");
            out.write( "\n");
            
            }



    } catch (Exception ex) {
      // Clears any partial output before the page-exception handler renders its error response.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error error) {
      // Errors are rethrown unchanged, and other non-Exception throwables are wrapped in a
      // ServletException.
      throw error;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes remaining output and returns the page context to the factory on every path.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
