/*
 * Serves the role administration actions of a JSP page. It first makes sure the session holds an
 * AustinContext, checks that the user is logged in, and checks view access for the page. It then
 * reads doit, role_id and role_name. The user-listing actions are sent on to the user-role map
 * page. For delete_users_for_role, it removes the role from each checked user and then goes to the
 * users-for-role page. After the database context is committed in the finally block, it forwards
 * to the URL stored in the GUI context, with that context's parameters added as a query string.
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
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserData;
import austin.selectBeans.BackLink;
import austin.util.Checks;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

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

public class role_controller extends HttpJspBase {


  /**
   * Page key for this controller, used to build its URL, label its performance-log entries, look
   * up its page id for the access check and set the current submenu.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ADM_ROLE_CONTROLLER;  // must be set!
  // cvs require constants
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/administration/role_controller.jsp#1 $";
  static final String cvsTagName = "$Name:  $";
  /**
   * Set on each request by getInitialParameters, together with doit and companyID.
   */
  BackLink bl = null;
  String doit=null;
  int companyID;

  AustinContext ctx = null;
  HttpServletRequest request = null;
  /**
   * Stores the context and request, reads the company id by casting the security context to
   * IUserData, and reads doit, which defaults to "-1" when absent. It runs only after the session
   * has passed the validity check, because it relies on the security context.
   */
  private void  getInitialParameters(AustinContext ctx,HttpServletRequest request) throws Exception
  {
    this.ctx = ctx;
    this.request = request;
    companyID = ((IUserData)this.ctx.getSecurityContext()).getCompanyId();

    bl=new BackLink(this.request);
    doit=StringUtils.checkString(request.getParameter("doit"),"-1");

  }

  private boolean _jspx_inited = false;

  /**
   * Only sets the flag the first time; later calls change nothing.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;
    Object page = this;


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The page context is created with a session, an 8192-byte buffer and autoflush on.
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
// These no-cache headers make the browser ask again for each action instead of reusing a stored
// response.
response.setHeader("Pragma","no-cache");
response.setHeader("Expires","-1");
response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");

  // Replaces the ISO-8859-1 content type set earlier with the configured charset.
  response.setContentType("text/html; charset=" + Const.CHARSET_VALUE );


      out.write("\n");
      AustinContext ctx = null;
      // Locking on the session means two requests arriving together cannot each create a context;
      // the first one stores it in session scope and the second one reads it.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null) {
          try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");


  ISecurityAuthenticationHandler sec = (ISecurityAuthenticationHandler)ctx.getSecurityContext();
  boolean valid = sec.isValid();
  // When the session is not valid, the requested URI is saved as the forward URL so that login can
  // return here, the buffered output is dropped, and the request is forwarded to the login page.
  if (!valid) {
      FuzaoRequest aRequest = new FuzaoRequest(request);
      String url = ctx.getGUIContext().validateGotoURL(aRequest.getRequestURI());
      ctx.getGUIContext().setJSPForwardURL(url);
      out.write("\n");
      out.clear();
      pageContext.forward( Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
      return;
    }


  try {
    FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
    FuzaoRequest req = new FuzaoRequest(request);

    
    ctx.getPerfLog().reset();
    ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

    // hasAccess needs the "<pageId>__view" object action. Because of the && short-circuit, that
    // action is looked up only when accessChecked is true.
    boolean accessChecked = subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE&&subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT;
    // the access check is only made for pages other than the no-privilege and sign-out pages
    boolean hasAccess = accessChecked && ((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId( ctx.getPageId(subMenu) + "__view" ));
    boolean austinSuppressed = subMenu!=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY&&subMenu!=ResourceList.PAGE_OBJ_RENDERER && subMenu!=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP && subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT;
    // A page flagged as Austin-only turns away any user for whom isAustin is false, whatever
    // rights that user has.
    boolean guest = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

    if ((accessChecked && austinSuppressed && !hasAccess) || guest) { // check access permissions
      // indexOf("HELP_") != 0 means the page id does not start with HELP_. So help pages are
      // served even when the access test fails.
      if(ctx.getPageId(subMenu).indexOf("HELP_") !=0) {
        ctx.setValid(false);
        out.clear();
        pageContext.forward( Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        return;
      }
    }

    ctx.getGUIContext().setCurrentSubMenu(subMenu);
    ctx.getCompanyId();


      out.write("\n\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n\n\n/*\n*   This JSP acts as a controller for the role related operations.\n*\n*   The operations performed are: \n*\n*           view_user, enable_user, disable_user, enable_users, disable_users, delete_users_for_role\n*\n*\n*/\n\n\n");
      out.write("\n\n");


  // Cleared first so the target page shows no message unless the delete branch sets one.
  req.setAttribute("showMessage", "");

  getInitialParameters(ctx,req);
 
   
  String doIt = StringUtils.checkString(req.getParameter("doit"), "-1");
  // Despite its name, userId holds the role id. When the parameter is not a valid role id, the
  // request attribute of the same name is used instead. role_name falls back in the same way when
  // it is still the "-1" default.
  int userId = Checks.checkRoleId(req.getParameter("role_id"));
  String roleName = StringUtils.checkString(req.getParameter("role_name"), "-1");

  if (!Checks.isRoleIdValid(userId)){
        userId = Checks.checkRoleId((String)req.getAttribute("role_id"));
  }

  if (roleName.equals("-1")){
      roleName = StringUtils.checkString((String)req.getAttribute("role_name"), "-1");
  }


  String disabledFlagStr = "";



/*
   * doIt can have the value "view_user".
   * This means that we need to display the users for the role.
   */
  if (doIt.equals("view_user") || doIt.equals("enable_users") || doIt.equals("disable_users") || doIt.equals("enable_user") || doIt.equals("disable_user") ) {
      req.setAttribute("doit2", "display_users_for_role");
      req.setAttribute("role_id", Integer.toString(userId));
      req.setAttribute("role_name", roleName);

     ctx.getGUIContext().setJSPForwardURL(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ADM_SEC_USER_ROLE_MAP));

  }




  /*
*   doIt may have the value "delete_users_for_role".
*   This means that users are removed the selected role
*/


  if (doIt.equals("delete_users_for_role")) {
      // get the list of selected users.
      String[] listOfSelUsers = req.getParameterValues("user_chkbox");

      // When no checkbox was ticked, the parameter array is null. In that case nothing is deleted,
      // no message is set, and the forward still happens.
      if (listOfSelUsers != null) {
        try {
          int numSelUsers = listOfSelUsers.length;
          StringTokenizer tokenizer;
          String key;
          int selUserId = Checks.checkUserId(null);
          String selUserIds = "";


          for (int ii = 0; ii < listOfSelUsers.length; ii++) {
              // Each checkbox value is expected to look like "userId#key". Only the first token,
              // the user id, is used for the deletion.
              tokenizer = new StringTokenizer(listOfSelUsers[ii],"#");
              if (tokenizer.countTokens() == 2) {
                  selUserId = Checks.checkUserId(tokenizer.nextToken());
                  key = tokenizer.nextToken();

              }
              (((ISecurityAccessHandler)ctx.getSecurityContext())).deleteUserRole(selUserId, userId);
        }

          // This success message is set only after every deletion has returned. An exception stops
          // the loop, leaves the users that come after it untouched, and shows the exception text
          // instead.
          req.setAttribute("showMessage", UtilBean.showResult(ctx, "The role was deleted for the selected users successfully."));
        }
        catch (Exception ee) {
            req.setAttribute("showMessage", UtilBean.showResult(ctx, ee.toString()));
        }
      }

    
      // Set in both cases so the users-for-role page is shown again after the delete.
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
      out.write("\n\n");
      out.write("\n");

    } catch (final Throwable t) {

      // The default error output is a script that sends the top window to the static error page.
      String err = "<script language=\"JavaScript\">\n" +
          "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) +"\"\n" +
          "</script>\n";
          
    try {
      // log anything that is not an AustinException
      if(!(t instanceof AustinException)){
          Logger.getLogger("jsp.footer").error("Not an AustinException", t);
      }    


    // Only when the exception_visible setting is "true" and the user is an Austin user is the
    // script replaced by the formatted stack trace.
    if ( "true".equals(Configuration.getValue ("exception_visible",""))
      && ctx.isAustin()) {
      CharArrayWriter tmpWriter = new CharArrayWriter (1000);
      PrintWriter disp = new PrintWriter(tmpWriter);
      t.printStackTrace(disp);
      err = UtilBean.showError(ctx, tmpWriter.toString());
      disp.close();
    }
    }
    catch (Throwable ex) {
      // fall back to the generic error script
    }
    finally {
      out.println(err);
    }

    } finally {
            //check the tx
            try {
              // The database context is cleaned up before the performance dump is written in a new
              // transaction and committed. A failure there rolls back and is logged, and cleanUp
              // runs again either way.
              ctx.getDBContext().cleanUp();
              ctx.getPerfLog().end(  "Page::" + ctx.getPageURL(subMenu) );
              ctx.getDBContext().useTransaction();
              ctx.getPerfLog().dump();
              ctx.getDBContext().commit();
            }
            catch (Throwable perfEx) {
              ctx.getDBContext().rollback();
              perfEx.printStackTrace() ;
              Logger logger = Logger.getLogger("jsp.footer");
              logger.error("Performance: rollback", perfEx );
            }
            finally {
              ctx.getDBContext().cleanUp();
            }

      // Ends the thread registration made with registerJSP at the start of the page.
      FuzaoThread.unregisterThread();

    }


    // The forward happens here, after the commit. The URL was stored during action handling, or
    // during the login check.
    if(null != ctx &&
    		null != ctx.getGUIContext() &&
    			ctx.getGUIContext().isJSPForwardSet()){

    	StringBuffer params = new StringBuffer("");

		HashMap map = ctx.getGUIContext().getJSPForwardParams();
    	if(null != map && map.size() > 0){

    		int count  = 0;

    		for(Iterator iterator = map.entrySet().iterator(); iterator.hasNext();){
    			Map.Entry entry = (Map.Entry)iterator.next();
	            String key = (String)entry.getKey();
	    		String value = (String)entry.getValue();

	    		// The first parameter starts with "?" and each later one with "&". For example, a
	    		// map holding a=1 and b=2 gives "?a=1&b=2", with the order set by the HashMap's
	    		// iteration.
	    		if(count == 0){
	    			params.append("?" + key +"="+value + "");
	    		}
	    		else{
	    			params.append("&" + key +"="+value + "");
	    		}

	    		count++;
	        }
    	}

    	// Buffered output is dropped so that only the target page's content reaches the client.
    	out.clear();
    	pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + params.toString());
    	return;
    }
    
    
      out.write("\n");
      out.write("\n");
      out.write("\n");

    } catch (Exception t) {
      // Any other exception clears the buffer and is passed to the page's error handling. Errors
      // are rethrown unchanged, and other throwables are wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } catch (Error t) {
      throw t;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes the writer and always returns the page context to the factory.
      if (out instanceof JspWriterImpl)
        ((JspWriterImpl)out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
