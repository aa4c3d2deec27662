/*
 * Serves a help page that embeds a PDF in a full-window iframe, wrapped in the session, login and
 * access checks. Each request gets or creates the session's AustinContext under a session lock,
 * then forwards to the login page if its security context is not valid. Otherwise it registers the
 * thread, starts performance timing, works out access, writes the HTML, and turns any failure into
 * a redirect to the static error page. A finally block commits the performance log and unregisters
 * the thread. If the GUI context holds a forward URL, the request is then forwarded there with its
 * parameters as a query string.
 */
package help;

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

public class help_release_notes extends HttpJspBase {

  /**
   * Page key passed to every ResourceList-based lookup below: page URL, page id, access check and
   * submenu. It is static and not final, so all instances share it.
   */
  static int subMenu = ResourceList.PAGE_OBJ_HELP_INTRO;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/public_html/help/help_release_notes.jsp#1 $";
  static final String cvsTagName = "$Name$";

    public help_release_notes( ) {
    }

    private boolean _jspx_inited = false;

	/**
	 * Only sets the flag; the method is synchronized so concurrent first requests do not race on
	 * it.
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


        try {
            _jspx_init();
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=ISO-8859-1");
            // No error page, session required, 8192-byte buffer with autoflush. The later
            // out.clear() calls before forwarding only work while this buffer has not been
            // flushed.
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
            out.write("\n\n");
            out.write("\n\n");
            out.write("\n");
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

    // Disables caching so every visit reaches the server and runs the login and access checks
    // again.
    response.setHeader("Pragma", "no-cache");          
    response.setHeader("Expires", "-1");          
    response.setHeader("Cache-Control", "no-cache");          

            out.write("\n\n");
            out.write("\n\n");

      // Replaces the ISO-8859-1 type set above with the configured charset; this is allowed
      // because nothing has been committed yet.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);      

            out.write("\n");
      
      AustinContext ctx = null;
      // Locking on the session makes the check-then-create atomic, so two concurrent requests in
      // one session end up sharing a single context.
      synchronized (session) {
        ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
        if (ctx == null){  
          try {
              ctx = (AustinContext) Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception ex) {
              // Wrapped as a ServletException, which the outer catch hands to handlePageException.
              throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", ex);
          }
          pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
      }
            out.write("\n");

      
        // An invalid security context stores the requested URI as the forward target and forwards
        // to login. Returning here skips the performance, database and thread-registration
        // handling, because their try has not started yet.
        if( !((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid() ){
            FuzaoRequest fzreq = new FuzaoRequest(request);
            String url = ctx.getGUIContext().validateGotoURL(fzreq.getRequestURI());
            ctx.getGUIContext().setJSPForwardURL(url);
	        out.write('\n');

	        out.clear();
        		pageContext.forward(Tools.getURL(ctx,ResourceList.PAGE_OBJ_ENTER_LOGIN) + "");
        		return;
        }

        try{
            // Paired with unregisterThread in the finally block below.
            FuzaoThread.registerJSP(ctx.getPageURL(subMenu));

            FuzaoRequest fzreq = new FuzaoRequest(request);
            // Reset before begin so the log covers only this request; end is called in the finally
            // block with the same label.
            ctx.getPerfLog().reset();
            ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));

            boolean noAccess = false;
            // The no-privilege and sign-out pages skip the check. Any other page needs the object
            // action built from its page id plus "__view", so page id P requires action P__view.
            if( ResourceList.PAGE_OBJ_NO_PRIVILEGE != subMenu && 
                ResourceList.PAGE_OBJ_SIGN_OUT != subMenu && 
                !(((ISecurityAccessHandler)ctx.getSecurityContext())
                      .hasAccess(
                                  ObjectActionInfo.getObjectActionId(
                                                              ctx.getPageId( subMenu ) + 
                                                              "__view" 
                                                                    )
                                )
                   )
               ){
                // Even without that action, these four pages are not marked as denied.
                if ( ResourceList.PAGE_OBJ_ADM_EFF_COMPANY != subMenu && 
                     ResourceList.PAGE_OBJ_RENDERER != subMenu && 
                     ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP != subMenu &&
                     ResourceList.PAGE_OBJ_SIGN_OUT != subMenu ){
                  
                    noAccess = true;
                }
            }
            // austin only pages are blocked for other users
            boolean austinOnlyBlocked = ctx.getPageAustinOnlyFlag(subMenu) && ! ctx.isAustin();

            // invalidate the context on denied access, except for help pages
            if ( ( noAccess || austinOnlyBlocked ) &&
                 ctx.getPageId(subMenu).indexOf("HELP_") != 0 ) 
            { 
                // Marks the context invalid, so the next request fails the check above and goes to
                // login. This request carries on and still renders the page.
                ctx.setValid(false);
            }

            
            // Records this page as the current submenu for the GUI context.
            ctx.getGUIContext().setCurrentSubMenu(subMenu);

            ctx.getCompanyId();
        

    		
            out.write("\n\n");
            	out.write("\n");
            	// The body and the iframe both have scrolling turned off and the iframe fills the
            	// window, so the embedded PDF viewer does the scrolling.
            	out.write("\n<html>\n<head>\n<title>Halvern Suite v4.2 Release Notes</title>\n</head>\n\n<body bgcolor=\"#ffffff\" TOPMARGIN=\"0\" LEFTMARGIN=\"0\" RIGHTMARGIN=\"0\" MARGINWIDTH=\"0\" MARGINHEIGHT=\"0\" scroll=\"no\">\n<iframe width=100% height=100% scrolling=no framespacing=0 frameborder=0 border=0 src='../help/TrigoRN_4.2_2003Nov14.pdf' topmargin=0 leftmargin=0 rightmargin=0 bottommargin=0 marginheight=0 marginwidth=0></iframe>\n</body>\n</html>\n");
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
        catch(Throwable e){
            // The default error output is a script that sends the top-level window, not just this
            // frame, to the static error page.
            String errorFwd = "<script language=\"JavaScript\">\n";
            errorFwd += "top.document.location.href = \"" + Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n";
            errorFwd += "</script>\n";

            try{
                // log error thrown 
                if ( !(e instanceof AustinException) )  {
                    // Only non-AustinException throwables are logged here.
                    Logger.getLogger("jsp.footer").error("Not an AustinException", e);
                } 

                // A stack trace replaces the redirect only when exception_visible is exactly
                // "true" and ctx.isAustin() holds. A missing setting defaults to "", which keeps
                // the redirect.
                if ( "true".equals(Configuration.getValue("exception_visible", ""))) {
                    if ( ctx.isAustin() ) {
                        CharArrayWriter caw = new CharArrayWriter(1000);
                        PrintWriter pw = new PrintWriter(caw);
                        e.printStackTrace(pw);
                        errorFwd = UtilBean.showError(ctx, caw.toString());
                        pw.close();
                    }
                }
      		
            }
            catch(Throwable inner_e){

            } 
            finally {
                // Runs even if logging or formatting throws, and any such inner throwable is
                // swallowed, so some error output is always written.
                out.println(errorFwd);
            }
        }
        finally{
            try{
                 // Order matters: clean up the page's database use, stop the timer, then call dump
                 // between useTransaction and commit. A failure rolls back and is logged, and
                 // cleanUp runs either way.
                 ctx.getDBContext().cleanUp();
                 ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));

                 ctx.getDBContext().useTransaction();
                 ctx.getPerfLog().dump();

                 ctx.getDBContext().commit();
            }
            catch(Throwable t){
                ctx.getDBContext().rollback();
                t.printStackTrace();
                Logger.getLogger("jsp.footer").error("Performance: rollback", t);
            }
            finally{
                 ctx.getDBContext().cleanUp();
            }

            // Runs after both the normal and error paths, but not after the login forward.
            FuzaoThread.unregisterThread();
        }  
        if( null != ctx && 
            null != ctx.getGUIContext() && 
            ctx.getGUIContext().isJSPForwardSet() ){
          
          // Builds the query string, with "?" before the first pair and "&" before the rest: {a=1,
          // b=2} gives "?a=1&b=2". Pair order follows HashMap iteration and is unspecified, and
          // names and values are appended unencoded.
          StringBuffer paramsbuf = new StringBuffer("");
          HashMap pairs = ctx.getGUIContext().getJSPForwardParams();
          if( null != pairs && pairs.size() > 0 ){
    		    int count = 0;
    		    for (java.util.Iterator it = pairs.entrySet().iterator(); it.hasNext();) {
    		        Map.Entry entry = (Map.Entry) it.next();
    		        String name = (String) entry.getKey();
    		        String value = (String) entry.getValue();
    		        
                if( count == 0 ){
                    paramsbuf.append("?" + name + "=" +  value + "");
                }
                else{
                    paramsbuf.append("&" + name + "=" +  value + "");
                }
                count++;
    		    }
          }
        	// Discards the buffered page so the forward target's output replaces it.
        	out.clear();
              	pageContext.forward(ctx.getGUIContext().getJSPForwardURL() +paramsbuf.toString() );
        	return;
        }
        	out.write('\n');
        	out.write('\n');
        	out.write('\n');
    }
    catch (Exception ex) {
        // Clears any partial output before handlePageException reports the failure.
        if (out != null && out.getBufferSize() != 0)
            out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(ex);
    }
    finally {
        // Flushes the remaining output and returns the page context to the factory, including
        // after the early returns.
        if (out instanceof JspWriterImpl) ((JspWriterImpl) out).flush();
        if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
    }
}
