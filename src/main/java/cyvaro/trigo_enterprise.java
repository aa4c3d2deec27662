/*
 * Serves a framed start page. It gets or creates a context bean held in the session, forwards
 * users who are not authenticated to the login page, and checks whether this page may be viewed.
 * It then picks a left navigation URL and a right frame URL, using the user's start-page setting
 * or a default console. After timing, database commit and thread cleanup, it either forwards to a
 * pending forward URL with query parameters or writes a two-frame frameset. The context bean is
 * shared by every request in the same session.
 */
package cyvaro;

import austin.appsvr.current.context.FuzaoRequest;
import austin.context.AustinContext;
import austin.enum_.gen.UserSettingEnum;
import austin.error.AustinException;
import austin.jspTools.UtilBean;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;
import austin.security.ObjectActionInfo;
import austin.security.interfaces.ISecurityAccessHandler;
import austin.security.interfaces.ISecurityAuthenticationHandler;
import austin.security.interfaces.IUserSettingMgr;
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
import java.util.Set;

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

public class trigo_enterprise extends HttpJspBase {

  /**
   * Identifies this page to the context: it supplies the page URL, the page id for the access
   * check, the restricted-page flag and the current submenu.
   */
  static int subMenu = ResourceList.PAGE_OBJ_TRIGO_ENTERPRISE;

  private boolean _jspx_inited = false;

  /**
   * Synchronized so concurrent first requests set the flag once; it does nothing else.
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
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    // Declared outside the inner try so the frameset written at the end can use them. They stay
    // empty if that block throws before assigning them.
    java.lang.String leftframeurl = "";
    java.lang.String rightframeurl = "";


    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // An 8192-char buffer with autoflush, and a session is required. The buffer lets the later
      // out.clear() calls discard the written head markup before a forward.
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();

      out.write("\n");
      out.write("\n<html>\n<head>\n<title>Trigo Product Center v4.2</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=");
      out.print( Const.CHARSET_VALUE );
      out.write("\">\n</head>\n");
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

    response.setHeader("Pragma", "no-cache");
    response.setHeader("Expires", "-1");
    response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");

// Replaces the ISO-8859-1 content type set earlier with the configured charset.
response.setContentType("text/html; charset="+ Const.CHARSET_VALUE );

      out.write("\n");
  AustinContext ctx = null;
  // Locking on the session keeps two concurrent requests in one session from each creating a
  // context. Scope 3 is session scope, so the bean persists between requests.
  synchronized (session) {
   if ((ctx = (AustinContext)pageContext.getAttribute("ctx", 3) ) == null ){
      String beanName = "austin.context.AustinContext";
      Object mybean = null;
      // Loads the context by class name through this class's loader. Any failure becomes a
      // ServletException.
      try{ mybean = Beans.instantiate(this.getClass().getClassLoader(), beanName);} catch (Exception ex) { throw new ServletException (" Cannot create bean of class "+beanName, ex);}
      ctx = (AustinContext)mybean ;
      pageContext.setAttribute("ctx", ctx, 3 );
  }
  }
      out.write("\n");

    // The requested URL is stored as the forward target before redirecting to login. The return
    // here skips the inner try, so no perf-log, database or thread cleanup runs for this request.
    if (!((ISecurityAuthenticationHandler)ctx.getSecurityContext()).isValid()) {
       FuzaoRequest fuzaoRequest = new FuzaoRequest(request);
       String url = ctx.getGUIContext().validateGotoURL(fuzaoRequest.getRequestURI());
       ctx.getGUIContext().setJSPForwardURL( url );
    
      out.write("\n");
 // A forward needs uncommitted output, so the buffered head markup is dropped first.
 out.clear(); 
 pageContext.forward( Tools.getURL( ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN )+"" ); return;
    }
 try {
  // Paired with unregisterThread after the inner try, which runs even when the page body throws.
  FuzaoThread.registerJSP( ctx.getPageURL(subMenu) );
  new FuzaoRequest( request );

  // The log is reset, then timed under the label "Page::<url>". The end call after the inner try
  // uses the same label.
  ctx.getPerfLog().reset();
  ctx.getPerfLog().begin( "Page::"+ctx.getPageURL(subMenu) );

  // True only when the page is not one of the exempt pages and the user lacks the "<pageId>__view"
  // action. For this page, which is not exempt, it reduces to lacking view access.
  boolean denyFlag = (subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE && subMenu != ResourceList.PAGE_OBJ_SIGN_OUT )
         && !((ISecurityAccessHandler)ctx.getSecurityContext()).hasAccess(
               ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")
         )
               && (subMenu !=ResourceList.PAGE_OBJ_ADM_EFF_COMPANY)
               && (subMenu !=ResourceList.PAGE_OBJ_RENDERER)
               && (subMenu !=ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP)
               && subMenu !=ResourceList.PAGE_OBJ_SIGN_OUT;

  // Set when the page is restricted to austin users and the current user is not one.
  boolean systemnDenyFlag = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

  // An indexOf of 0 means the id starts with "HELP_". Such help pages are never marked invalid by
  // either flag.
  if( (denyFlag || systemnDenyFlag) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
   ctx.setValid(false);
  }

  ctx.getGUIContext().setCurrentSubMenu(subMenu);

  ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");

      // The stored start-page setting goes through checkString with an empty default before the
      // emptiness test below.
      rightframeurl = StringUtils.checkString( ((IUserSettingMgr)(ctx.getSecurityContext())).getUserSettingValue(UserSettingEnum.TRIGO_APPLICATIONS_AS_START_PAGE_ENUM.db, "DEFAULT_INSTANCE"),"");
      leftframeurl = Tools.getURL( ctx, ResourceList.PAGE_OBJ_CTG_LEFT_NAV_PANE );

      // With no start page configured, the right frame falls back to the collaboration console.
      if( StringUtils.isEmpty(rightframeurl) ) {
         rightframeurl = Tools.getURL( ctx, ResourceList.PAGE_OBJ_COLLABORATION_CONSOLE );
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
 } catch (Throwable t) { 
   // By default the response becomes a script that sends the top window to the static error page.
   String output = "<script language=\"JavaScript\">\n"
    + "top.document.location.href = \"" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n"
    + "</script>\n";
 
  try {
   if( !(t instanceof AustinException) )
      Logger.getLogger("jsp.footer").error( "Not an AustinException", t );

   // The stack trace replaces the redirect script only when configuration sets exception_visible
   // to "true" and the user is an austin user.
   if( "true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin() ){
    CharArrayWriter cw = new CharArrayWriter(1000);
    PrintWriter writer = new PrintWriter( cw );

    t.printStackTrace(writer);

    output = UtilBean.showError(ctx, cw.toString());
    writer.close();
   }
  } catch (Throwable t2) { } finally {
    // Printed even if logging or formatting the error fails, because the inner catch swallows that
    // failure.
    out.println( output );
  }

 }
  finally {
  // Order matters. Pending work is cleaned up and timing ended, then a transaction is opened so
  // the perf dump is committed. On failure it is rolled back and logged, and cleanUp runs either
  // way.
  try {
   ctx.getDBContext().cleanUp();
   ctx.getPerfLog().end( "Page::"+ctx.getPageURL(subMenu) );
   ctx.getDBContext().useTransaction();

   ctx.getPerfLog().dump();

   ctx.getDBContext().commit();
  } catch (Throwable t) { 
   ctx.getDBContext().rollback();
   t.printStackTrace();
   Logger.getLogger("jsp.footer").error( "Performance: rollback", t);
  }
  finally { 
   ctx.getDBContext().cleanUp();
  }

  FuzaoThread.unregisterThread();
 }
 // A forward URL may come from this request's unauthenticated branch or from other code using the
 // shared context. When it is set, no frameset is written.
 if( null != ctx && null != ctx.getGUIContext() && ctx.getGUIContext().isJSPForwardSet() ) {
   // Builds the query string: the first entry gets "?", later ones "&". For example {a=1, b=2}
   // gives "?a=1&b=2", in HashMap iteration order.
   StringBuffer parametros = new StringBuffer("");
   HashMap pParams = ctx.getGUIContext().getJSPForwardParams();
   if( null != pParams && pParams.size()>0 ) {
     Set set = pParams.entrySet();
     Iterator i = set.iterator();
     int p = 0;
     while( i.hasNext() ) {
       Map.Entry me = (Map.Entry)i.next();
       String key = (String) me.getKey();
       String value = (String) me.getValue();
       if( p==0 ) {
         parametros.append("?" + key + "=" + value + "");
       } else {
         parametros.append("&" + key + "=" + value + "");
       }
       p++;
     }
   }

 out.clear(); 
 pageContext.forward( ctx.getGUIContext().getJSPForwardURL()+parametros.toString() ); return;
 } else {
      out.write("\n");
      out.write("\n");
      // The left navigation frame is 230 pixels wide and the right frame takes the rest.
      out.write("\n\n<FRAMESET name=\"top_frameset\" framespacing=\"3\" cols=\"230,*\" id=\"topframeset\">\n\t<FRAME name=\"leftframe\" src='");
      out.print(leftframeurl);
      out.write("' application=yes topmargin=\"0\" leftmargin=\"0\" marginheight=\"0\" marginwidth=\"0\" scrolling=\"no\" frameborder=\"1\" border=\"0\"></FRAME>\n\t<FRAME name=\"rightframe\" src='");
      out.print(rightframeurl);
      out.write("' application=yes topmargin=\"0\" leftmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\" marginheight=\"0\" marginwidth=\"0\" scrolling=\"no\" border=\"0\" frameborder=\"0\" bordercolor=\"#D4D0C8\"></FRAME>\n\t<NOFRAMES>\n\t    <BODY>\n\t\t\t  <P>This page uses frames, but your browser doesn't support them.</P>\n\t\t</BODY>\n\t</NOFRAMES>\n</FRAMESET>\n");
 } 
    } catch (Exception ex) {
      // Buffered output is discarded before the container's error handling renders its own page.
      if (out != null && out.getBufferSize() != 0) out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error error) {
      // Errors propagate unchanged, and other non-Exception throwables are wrapped in a
      // ServletException.
      throw error;
    } catch (Throwable t) {
      throw new ServletException(t);
    } finally {
      // Flushes what remains, then always returns the page context to the factory.
      if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
