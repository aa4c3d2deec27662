/*
 * Serves the right-hand pane of the menu frame set. It first makes sure a session-scoped context
 * object exists, and sends a user without a valid security context to the login page. It then
 * checks the view privilege for the subMenu page id and writes an HTML body holding one full-size
 * iframe that loads the home page URL. Work between FuzaoThread registration and unregistration is
 * wrapped so a failure writes a redirect to the static error page, and a finally block closes the
 * performance log and commits or rolls back the database context. Afterwards, a forward URL stored
 * on the GUI context takes over the response.
 */
package utils;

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
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

public class menu_right_pane extends HttpJspBase {
    /**
     * Page object id used for every lookup here (URL, page id, privilege, austin-only flag) and as
     * the current sub menu; it is static, so all instances share it.
     */
    static int subMenu = ResourceList.PAGE_OBJ_MENU_RIGHT_PANE;

  private boolean _jspx_inited = false;

  /**
   * Sets the flag once under the instance lock and does nothing else.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (_jspx_inited == false) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory factory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    JspWriter out = null;

    try {
      _jspx_init();
      factory = JspFactory.getDefaultFactory();
      ((ServletResponse)response).setContentType("text/html;charset=ISO-8859-1");
      // The arguments mean no error page, a session is required, an 8192-character buffer and
      // autoflush; the buffer is what lets out.clear() drop already written text before a forward.
      pageContext = factory.getPageContext(this, request, response,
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
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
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

      // These three headers ask browsers and proxies not to cache the pane, so each visit reruns
      // the privilege checks.
      response.setHeader("Pragma", "no-cache");
      response.setHeader("Expires", "-1");
      response.setHeader("Cache-Control", "no-cache");
      out.write("\n\n");
      out.write("\n\n");

response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write('\n');
      AustinContext ctx = null;
      // Locking on the session makes the look-up-then-create step atomic, so two concurrent
      // requests of one session cannot each create and store a different ctx.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){
          try {
            ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class austin.context.AustinContext", exc);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");

//check access privileges

if (!ctx.getSecurityContext().isValid()) {
   HttpServletRequest fuzaoRequest = new FuzaoRequest(request);
   String jspForwardPage=ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
   ctx.getGUIContext().setJSPForwardURL(jspForwardPage);

      out.write('\n');
 
   out.clear(); 
   pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); 
   return;
}



      try {
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
      
new FuzaoRequest(request); // created only for its side effects on the request
// The label built here must equal the one passed to end() in the finally block so the timing entry
// is closed.
ctx.getPerfLog().reset();
ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

boolean isPageInvalid=false;

// The object-action id is the page id plus "__view"; for a page id "X" it is "X__view". The
// no-privilege and sign-out pages skip this check.
if(subMenu!=ResourceList.PAGE_OBJ_NO_PRIVILEGE&&subMenu!=ResourceList.PAGE_OBJ_SIGN_OUT){
	if(!ctx.getSecurityContext().hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu)+"__view")))
		isPageInvalid = true;
}
// These four pages are always treated as allowed, overriding the result of the privilege check
// above.
if(subMenu==ResourceList.PAGE_OBJ_ADM_EFF_COMPANY ||
    subMenu == ResourceList.PAGE_OBJ_RENDERER ||
    subMenu == ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP ||
    subMenu == ResourceList.PAGE_OBJ_SIGN_OUT)
	isPageInvalid = false;

// indexOf(...)!=0 means the page id does not start with "HELP_", so help pages never invalidate
// the context, even when privileges or the austin-only flag fail.
if((isPageInvalid || (ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin())) && ctx.getPageId(subMenu).indexOf("HELP_")!=0){
	ctx.setValid(false);
}
ctx.getGUIContext().setCurrentSubMenu(subMenu); 

ctx.getCompanyId();



      out.write("\n\n");
      out.write("\n");
      out.write("\n<html>\n<head>\n\n</head>\n\n<body bgcolor=\"");
      out.print(ctx.getGUIContext().getLook().getBodyBackGround());
      // The iframe named rightframe fills the pane and loads the home page URL; the body colour
      // comes from the current look.
      out.write("\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\">\n\n<IFRAME name=rightframe application=yes scrolling=no frameborder=\"0\" width=100% height=100% src='");
            out.print(Tools.getURL(ctx,ResourceList.PAGE_OBJ_MY_HOME));
      out.write("' topmargin=0 leftmargin=0 rightmargin=0 bottommargin=0 marginheight=0 marginwidth=0 style='border-right:0'>\n</IFRAME>\n\n</body>\n</html>\n\n");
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
	catch (Throwable e){
	
	// The default message is a script that sets the top window's location, replacing the whole
	// frame set with the static error page rather than only this pane.
	String errMsg = "<script language=\"JavaScript\">\n"+
                  "top.document.location.href = \"" +  Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
                  "</script>\n";

	try{
		if(!(e instanceof AustinException)){
			Logger.getLogger("jsp.footer").error("Not an AustinException",e);
		}
    // A stack trace replaces the redirect only when the configuration value is exactly "true" and
    // ctx.isAustin(); an absent key yields "" and keeps the redirect.
    String isExcVisible = Configuration.getValue("exception_visible","");
    if("true".equals(isExcVisible) && ctx.isAustin()){
      CharArrayWriter cw = new CharArrayWriter(1000);
      PrintWriter pw = new PrintWriter(cw);
      e.printStackTrace(pw);
      errMsg = UtilBean.showError(ctx,cw.toString());
      pw.close();
    }

		
	}catch(Throwable ex){
		}
	finally{
      out.println(errMsg);
	}
	}finally
	{ try{
		// The order is cleanUp, end the timing entry, open a transaction, dump the performance
		// log, then commit; on any failure the transaction is rolled back, and cleanUp runs again
		// in every case.
		ctx.getDBContext().cleanUp();
		ctx.getPerfLog().end("Page::"+ctx.getPageURL(subMenu));
		ctx.getDBContext().useTransaction();
		ctx.getPerfLog().dump();
		ctx.getDBContext().commit();
	}catch(Throwable e){
		ctx.getDBContext().rollback(); 
		e.printStackTrace();
		Logger.getLogger("jsp.footer").error("Performance: rollback",e);
	}finally{
		//always clean up the db context
	  ctx.getDBContext().cleanUp();
	}

	FuzaoThread.unregisterThread();
	
	}
	
    if (null != ctx && null != ctx.getGUIContext())

    {

	    if (ctx.getGUIContext().isJSPForwardSet())

	    {

		     // Builds a query string with "?" before the first entry and "&" before each later
		     // one, so {a=1, b=2} gives "?a=1&b=2"; the order follows HashMap iteration, not
		     // insertion order.
		     StringBuffer appendParams = new StringBuffer("");

	        HashMap params=ctx.getGUIContext().getJSPForwardParams();

	        if (null !=params && params.size()>0)

	        {

	          int index = 0;

	          Iterator i=params.entrySet().iterator();

	          while(i.hasNext())

	          {

	          	Map.Entry me=(Map.Entry)i.next();

	          	String key = (java.lang.String) me.getKey();

	          	String value=(java.lang.String) me.getValue();

	          	if(index==0)

	          	{

	          		appendParams.append("?" + key + "=" + value + "");

	          	}else

	          	{

	          		appendParams.append("&" + key + "=" + value + "");

	          	}

	          	index++;

	          }

	        }		

			  // Clearing the buffer discards this page's output so only the forward target's
			  // output reaches the client.
			  out.clear();
        pageContext.forward(ctx.getGUIContext().getJSPForwardURL() + appendParams.toString()); 
		return;

		}

    }

      out.write('\n');
      out.write('\n');
      out.write('\n');
    } catch (Exception ex) {
        // Buffered output is discarded before the page context handles the exception, so partial
        // HTML is not mixed with the error output.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null)
            pageContext.handlePageException(ex);
    } catch (Error error) {
        // Errors pass through unchanged; any other non-Exception throwable is wrapped in a
        // ServletException.
        throw error;
    } catch (Throwable throwable) {
        throw new ServletException(throwable);
    } finally {
        // Flushing and then releasing the page context runs on every path, including the early
        // returns after forwarding.
        if (out instanceof JspWriterImpl)
            ((JspWriterImpl) out).flush();
        if (factory != null)
            factory.releasePageContext(pageContext);
    }
}

}
