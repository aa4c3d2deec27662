/*
 * Saves every submitted form parameter for the instance given by "__instance_id__", replacing
 * whatever was stored for it before. A session-scoped context bean is looked up or created first,
 * and an unauthenticated user is forwarded to the login page. The delete and all the inserts run
 * in one database transaction. A failure rolls them back and becomes an error message. The page
 * then forwards to the home page with that message as a query parameter, after recording
 * performance data in a separate transaction.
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
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FuzaoThread;
import austin.util.StringUtils;

import java.beans.Beans;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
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

import trigo_customization.common.SaveParams;

public class save_params extends HttpJspBase {

  /**
   * Page constant used to derive this page's URL, page id, access action and performance-log
   * label.
   */
  static int subMenu = ResourceList.PAGE_OBJ_SAVE_PARAMS;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_customization/jsp/save_params.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  private boolean _jspx_inited = false;

  /**
   * The only work done is setting the flag, and synchronization keeps concurrent first requests
   * from racing on it.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if( !_jspx_inited ) {
      _jspx_inited = true;
    }
  }

  public void _jspService( HttpServletRequest request , HttpServletResponse response )
	throws IOException, ServletException
  {
	JspFactory _jspxFactory = null;
	javax.servlet.jsp.PageContext pageContext = null;
	HttpSession session = null;
	save_params page = this;
	JspWriter out = null;

    try {
      _jspx_init();
	  _jspxFactory = JspFactory.getDefaultFactory();
      // Only newlines are buffered before the charset-specific content type set further down, so
      // that later call replaces this one before anything is committed.
      response.setContentType("text/html;charset=ISO-8859-1");
	  // Requests a session, an 8192-character buffer and autoflush, with no error page URL.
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

out.write("\n\n");

out.write("\n");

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

 
  // Disables caching so the browser re-sends the save instead of replaying a stale response.
  response.setHeader ("Pragma", "no-cache");
  response.setHeader ("Expires", "-1");
  response.setHeader ("Cache-Control", "no-cache");



out.write("\n\n");

out.write("\n\n");

 response.setContentType ("text/html; charset=" + Const.CHARSET_VALUE); 

out.write('\n') ;
 
  boolean ctxWasCreated = false;
  AustinContext ctx;
  // Locking the session makes two concurrent requests in one session create at most one context
  // bean.
  synchronized(session) {
    ctx = (AustinContext) pageContext.getAttribute ("ctx", PageContext.SESSION_SCOPE);
    if (ctx == null) {
      ctxWasCreated = true;
      try {
        ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");
      } catch (Exception e) {
        throw new ServletException (" Cannot create bean of class austin.context.AustinContext", e);
      }
      pageContext.setAttribute ("ctx", ctx, PageContext.SESSION_SCOPE);
    }
  }


out.write('\n');
 
  // For an unauthenticated user, the requested URI is validated and stored as the forward URL.
  // Buffered output is then dropped and the request forwarded to the login page, so nothing is
  // saved.
  if (((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid() == false) {
    FuzaoRequest wrappedReq = new FuzaoRequest (request);
    String url = ctx.getGUIContext().validateGotoURL (wrappedReq.getRequestURI());
    ctx.getGUIContext().setJSPForwardURL (url);
    

out.write('\n');
 
  out.clear();
  pageContext.forward ( Tools.getURL (ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + "" ) ;
  return;
}

  try {
    // Paired with unregisterThread in the outer finally block, which runs on every path past this
    // point.
    FuzaoThread.registerJSP (ctx.getPageURL (subMenu));
    ServletRequest req = new FuzaoRequest (request);

      // Reset and begin here are closed by end and dump in the finally block.
      ctx.getPerfLog().reset();
      ctx.getPerfLog().begin ("Page::" + ctx.getPageURL (subMenu));


        // Check pages that display an access_denied message when user does not have access.
        boolean noAuth = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && 
                          subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
                          !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess (
                            ObjectActionInfo.getObjectActionId ((new StringBuffer()).append(ctx.getPageId (subMenu)).append("__").append("view").toString())
                          ) &&
                          subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&  
                          subMenu != ResourceList.PAGE_OBJ_RENDERER &&  
                          subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
                          subMenu != ResourceList.PAGE_OBJ_SIGN_OUT) ;

        // Austin-only pages are denied to contexts where isAustin() is false.
        boolean notAustin =       ctx.getPageAustinOnlyFlag (subMenu) && !ctx.isAustin();

        // Help pages are never invalidated. This only marks the context invalid and does not stop
        // the save below.
        if ((noAuth || notAustin) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
          ctx.setValid (false);
        }

   
      ctx.getGUIContext().setCurrentSubMenu (subMenu);
      ctx.getCompanyId();



out.write("\n\n");

out.write("\n");

out.write("\n\n\n");
 
  String pageId = StringUtils.checkString (req.getParameter("__page_id__") , "0");
  // Zero is the fallback handed to checkInt when the instance id parameter is missing.
  int instanceId = StringUtils.checkInt (req.getParameter("__instance_id__") , 0);

  
    // delete previously stored data
    // then process the current values.
  


out.write("\n\n");

  boolean useTxn = true;

  // Because useTxn is fixed at true, the delete and every insert share one transaction and are
  // saved together or not at all.
  if (useTxn)
     ctx.getDBContext().useTransaction();

  String errorMsg = new String("");
  try {
    // Deleting first makes the save a full replacement, so keys absent from this submission no
    // longer remain for the instance.
    trigo_customization.common.SaveParams.deleteOldParams (ctx, instanceId);

    // process the current values

    String theKey;
    String [] theValues;

    Enumeration names = req.getParameterNames();
    while (names.hasMoreElements()) {
      // The two control parameters are skipped so they are not stored as data.
      theKey = new String ((String) names.nextElement());
      if (theKey.equals("__page_id__") || theKey.equals("__instance_id__"))
        continue;

      theValues = req.getParameterValues (theKey);
      if (null == theValues)
        continue;
      // Each value of a multi-valued parameter becomes its own entry; for example,
      // color=red&color=blue adds two entries under the key color.
      for (int idx = 0; idx < theValues.length; idx++) {
        trigo_customization.common.SaveParams.addNewParam
          (ctx, instanceId, StringUtils.checkString (theKey), StringUtils.checkString (theValues[idx]));
      }
    }

    if (useTxn)
      ctx.getDBContext().commit();
  } catch (Exception e) {
    if (useTxn)
      ctx.getDBContext().rollback();

    // On success errorMsg stays empty. Here it becomes the exception text plus a notice, which is
    // passed on to the home page.
    errorMsg = "" + e + "<br>Your changes have not been saved.";
  } finally {
    // Cleanup runs after both commit and rollback.
    if (useTxn)
      ctx.getDBContext().cleanUp();
  }

out.write("\n\n");

    // The home page is the target whatever the outcome. The actual forward happens only after the
    // outer finally block.
    ctx.getGUIContext().setJSPForwardURL ("" + Tools.getURL (ctx, ResourceList.PAGE_OBJ_MY_HOME) );
    // Encoded because forward parameters are appended to the URL exactly as stored.
    ctx.getGUIContext().setJSPForwardParam ("errorMsg", URLEncoder.encode (errorMsg));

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

  } catch (Throwable thr) {
    // The default response is a script that sends the top window to the static error page.
    String redirStr = ("<script language=\"JavaScript\">\n" +
    "top.document.location.href = \"" + Tools.getURL (ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
    "</script>\n");

    try {
      if (!(thr instanceof AustinException))
        Logger.getLogger("jsp.footer").error ("Not an AustinException", thr );
      // A stack trace replaces the redirect only when configuration value exception_visible is
      // "true" and the context is an Austin one.
      if ("true".equals (Configuration.getValue ("exception_visible","")) && ctx.isAustin()) {
        CharArrayWriter wr = new CharArrayWriter (1000);
        PrintWriter pw = new PrintWriter(wr);
        thr.printStackTrace(pw);
        redirStr = UtilBean.showError(ctx, wr.toString());
        pw.close();
      }
    } catch (Throwable t2) {
    } finally {
      out.println(redirStr);
    }
  } finally {
    // Performance data is written in its own transaction after the page's one is cleaned up. A
    // failure there is rolled back and logged without changing the response.
    try {
      ctx.getDBContext().cleanUp();
      ctx.getPerfLog().end ("Page::" + ctx.getPageURL (subMenu));
      ctx.getDBContext().useTransaction();
 
      ctx.getPerfLog().dump();
      ctx.getDBContext().commit();
    } catch (Throwable e) {
      ctx.getDBContext().rollback();
      e.printStackTrace();
      Logger.getLogger("jsp.footer").error ("Performance: rollback", e);
    } finally {
      ctx.getDBContext().cleanUp();
    }
    FuzaoThread.unregisterThread();
  }

  // The first parameter is prefixed with '?' and the rest with '&'. For example, a single errorMsg
  // entry holding "" gives "?errorMsg=".
  if (null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet()) {
    StringBuffer parms = new StringBuffer("");
    HashMap forwardParams = ctx.getGUIContext().getJSPForwardParams();
    if (null !=  forwardParams && forwardParams.size() > 0) {
      Iterator iter = forwardParams.entrySet().iterator();
      String name;
      String value;
      int counter = 0;
      Map.Entry entry;
      while (iter.hasNext()) {
        entry = (Map.Entry) iter.next();
        name = (String) entry.getKey();
        value = (String) entry.getValue();
        if (counter == 0) {
          // 1st param - start with '?'
          parms.append("?").append(name).append("=").append(value).append("");
        } else
          parms.append("&").append(name).append("=").append(value).append("");
        counter++;
      }
    }

    // Buffered output is discarded before forwarding, since a forward needs an uncommitted
    // response.
    out.clear();
    pageContext.forward("" + ctx.getGUIContext().getJSPForwardURL() + parms.toString()) ;
    
    return;
  } else {
    
out.write("\n");

out.write("\n");

out.write("\n");
  
    }


    } catch (Exception e) {
      // Partial output is dropped before the container's page-exception handling takes over.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) {
        pageContext.handlePageException(e);
      }
    } catch (Error e) {
      // Errors propagate unchanged, and any other throwable is wrapped in a ServletException.
      throw e;
    } catch (Throwable t) {
      throw new ServletException(t);
    }

    finally {
	  // Flushes remaining output before the page context is returned to the factory.
	  if (out instanceof JspWriterImpl) {
	    ((JspWriterImpl)out).flush();
	  }
	  if (_jspxFactory != null)
	    _jspxFactory.releasePageContext(pageContext);
    }
  }
}
