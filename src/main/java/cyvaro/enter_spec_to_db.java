/*
 * Imports the spec XML sent in the request's "xml" parameter into the database and writes an HTML
 * reply. Each request first gets or creates the session context "ctx". If authentication fails it
 * forwards to the login page. If the user lacks view access or the page is restricted it forwards
 * to the no-privilege page, except for HELP_ pages. The XML is saved to a uniquely named file, and
 * that file is imported inside a transaction. A closing finally cleans up connections, saves the
 * performance log in its own transaction and unregisters the thread. A forward URL stored in the
 * GUI context then replaces the page output.
 */
package cyvaro;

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
import austin.util.AustinWriter;
import austin.util.Configuration;
import austin.util.Const;
import austin.util.FileUtils;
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

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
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

import trigo_content.impexp.XMLDBBridgeFactory;

public class enter_spec_to_db extends HttpJspBase
{
  /**
   * Identifies this page: it supplies the page URL, the page id for the access check, the
   * performance log label and the current submenu.
   */
  static int subMenu = ResourceList.PAGE_OBJ_ENTER_SPEC_TO_DB;
  static final String cvsHeader = "$Header: //depot/dev/release/4_2_0/main/src/java/trigo_content/jsp/enter_spec_to_db.jsp#1 $";
  static final String cvsTagName = "$Name:  $";

  public enter_spec_to_db( ) {
  }

  private boolean _jspx_inited = false;

  /**
   * Synchronized, so concurrent first requests still set the flag exactly once; it does nothing
   * else.
   */
  public final synchronized void _jspx_init() throws JasperException {
 if (!_jspx_inited){
 _jspx_inited = true;
  }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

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
      // The page context has a session, an 8192-byte buffer and autoflush. Buffering is what lets
      // out.clear() discard earlier whitespace before each forward.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"", true, 8192, true);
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
      out.write("\n\n");
      out.write("    \n\n");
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

        // Stops the browser reusing a cached copy of an import result.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "-1");
        response.setHeader("Cache-Control", "no-cache");

      out.write("\n\n");
      out.write("\n\n");
      // This replaces the ISO-8859-1 content type set at the top with the configured charset.
      response.setContentType("text/html; charset=" + Const.CHARSET_VALUE);

      out.write("\n");

        AustinContext ctx = (AustinContext) null;
        // Locking the session stops two concurrent requests in one session from each creating and
        // storing a separate context.
        synchronized (session) {
          ctx = (AustinContext) pageContext.getAttribute("ctx", PageContext.SESSION_SCOPE);
          if (ctx == null){

            try{ ctx = (AustinContext) Beans.instantiate(getClass().getClassLoader(), "austin.context.AustinContext");}
            catch (Exception exc) { throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);}
            pageContext.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
          }
        }

      out.write("\n");

        // The current URI is validated and stored as the forward URL before the user is sent to
        // the login page.
        if (!((ISecurityAuthenticationHandler) ctx.getSecurityContext()).isValid()) {

            ServletRequest oReq = new FuzaoRequest(request);
            String siteForwardVars = ctx.getGUIContext().validateGotoURL(((HttpServletRequest) oReq).getRequestURI());
            ctx.getGUIContext().setJSPForwardURL(siteForwardVars);

      out.write("\n");
 out.clear(); pageContext.forward (Tools.getURL(ctx, ResourceList.PAGE_OBJ_ENTER_LOGIN) + ""); return; 
      }

    try{
        // Registered here and unregistered at the end of the outer finally, whatever the outcome.
        FuzaoThread.registerJSP(ctx.getPageURL(subMenu));
        ServletRequest oReq = new FuzaoRequest(request);

        ctx.getPerfLog().reset();
        ctx.getPerfLog().begin("Page::" + ctx.getPageURL(subMenu));
          // This is true only when the page is not one of the exempt pages and the user lacks the
          // "<pageId>__view" action. For page id "X", the action id is looked up for "X__view".
          boolean noPri =
            subMenu != ResourceList.PAGE_OBJ_NO_PRIVILEGE &&
            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT &&
            !((ISecurityAccessHandler) ctx.getSecurityContext()).hasAccess(ObjectActionInfo.getObjectActionId(ctx.getPageId(subMenu) + "__view")) &&
            subMenu != ResourceList.PAGE_OBJ_ADM_EFF_COMPANY &&
            subMenu != ResourceList.PAGE_OBJ_RENDERER &&
            subMenu != ResourceList.PAGE_OBJ_ITEM_WORKFLOW_STEP &&
            subMenu != ResourceList.PAGE_OBJ_SIGN_OUT;

          // If the page is Austin Only, and the user isnt an austin user, then invalidate the session.
          boolean isAustinOnly = ctx.getPageAustinOnlyFlag(subMenu) && !ctx.isAustin();

          // indexOf("HELP_") != 0 exempts page ids that start with HELP_. Otherwise the context is
          // marked invalid before the forward.
          if ((noPri || isAustinOnly) && ctx.getPageId(subMenu).indexOf("HELP_") != 0) {
            ctx.setValid(false);
            out.clear(); pageContext.forward (Tools.getURL(ctx, ResourceList.PAGE_OBJ_NO_PRIVILEGE) + ""); return;

          }
          ctx.getGUIContext().setCurrentSubMenu(subMenu);
        ctx.getCompanyId();

      out.write("\n\n");
      out.write("\n");
      out.write("\n");
 
	String xml = StringUtils.checkString(oReq.getParameter("xml"), "-1");
    String dir=Const.TOP+"/public_html/created_files/spec_xml/";
    // The name comes from the "${n}_spec.xml" pattern. The bare fileName is kept for the link at
    // 198, and temp is the full path that the bridge reads.
    String fileName = FileUtils.getUniqueFileName(ctx, dir, "${n}_spec.xml");
    String temp = dir+fileName;
		// The file must be fully written and closed before the import at 192 reads it from temp.
		PrintWriter out_file = new AustinWriter(temp);
		out_file.write(xml);
		out_file.flush();
		out_file.close();
    // Any exception from the import or commit rolls back the transaction. The catch then writes
    // the error page and logs the exception, and cleanUp runs on every path.
    ctx.getDBContext().useTransaction();
    try{
      XMLDBBridgeFactory.getBridge(ctx, temp).toDB();
      ctx.getDBContext().commit();
      // When ctx.isAustin() is true, the reply links to the saved file under
      // /created_files/spec_xml/, which is the public_html directory written above. Otherwise it
      // calls opener.sendComplete() in the window that opened this page.
      if(ctx.isAustin()){
        out.println("<html><head> <link rel=stylesheet href=\"/css/pa.css\" type=\"text/css\"></head><body bgcolor=\"#DFD8C0\"><table>");
        out.println("<tr><td>");
        out.println(" As a Trigo user, you can see the xml file that was used to upload the spec <br>");
        out.println("<a href=\"/created_files/spec_xml/"+ fileName+"\" TARGET='_blank'> The XML file for the Spec </a>");
        out.println("</td></tr>");
        out.println("</table>");
      } else{
        out.println("<html><head> <link rel=stylesheet href=\"/css/pa.css\" type=\"text/css\"></head><body bgcolor=\"#DFD8C0\">");
        out.println("<script  language=\"JavaScript\">");
        out.println("opener.sendComplete();");
        out.println("</script>");
      }
    }catch(Exception e){
      ctx.getDBContext().rollback();
      out.println("<html><body><table>");
      out.println("<tr><td>");
      out.println("There was an error importing the spec into the database "+"\n");
      out.println("<script  language=\"JavaScript\">");
      // On failure the opener's viewOnlyFlag is reset to false.
      out.println("opener.viewOnlyFlag = false;");
      out.println("</script>");
      out.println("</td></tr>");
      out.println("</table>");
      Logger.getLogger("jsp.enter_spec_to_db").error("There was an error importing the spec into the database",e);
    }finally{
      // The outer finally calls cleanUp again, so a second call after this one must be harmless.
      ctx.getDBContext().cleanUp();
    }

      out.write("\n");
      out.write("</body>\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
}catch(Throwable t) {
		// By default the error reply is a script that sends the top window to the static error
		// page.
		String staticFwd = "<script language=\"JavaScript\">\n" +
			"top.document.location.href = \"" +Tools.getURL(ctx,ResourceList.PAGE_OBJ_STATIC_ERROR) + "\"\n" +
			"</script>\n";
		try {
			// "if the error is not an austin exception, output it to log"

			if(!(t instanceof AustinException)){
				Logger log = Logger.getLogger("jsp.footer");
				String errorPage  = "Not an AustinException";
				log.error(errorPage,t);
      }

			// The stack trace is shown instead only when the "exception_visible" setting is
			// exactly "true" and ctx.isAustin() is true.
			if ("true".equals(Configuration.getValue("exception_visible","")) && ctx.isAustin()) {

				CharArrayWriter cw = new CharArrayWriter(1000);
				PrintWriter pw = new PrintWriter(cw);
				t.printStackTrace(pw);
				staticFwd = UtilBean.showError(ctx, cw.toString());
				pw.close();
      }

		} catch(Throwable oops) {
		} finally {
			// Any failure while building the error reply is swallowed at 254, so staticFwd is
			// still printed.
			out.println(staticFwd);
    }
} finally {
		// Saving the performance log uses a fresh transaction after the page's own connections are
		// cleaned up. A failure is rolled back and logged here and never propagates.
		try {
			//cleans up the connections if the jsps have not already done this.
			ctx.getDBContext ().cleanUp ();
			ctx.getPerfLog().end("Page::" + ctx.getPageURL(subMenu));
			ctx.getDBContext ().useTransaction ();
			ctx.getPerfLog().dump();
			ctx.getDBContext ().commit ();
		} catch (Throwable t){
			ctx.getDBContext ().rollback ();
			//suppress everything
			t.printStackTrace();
			Logger.getLogger("jsp.footer").error("Performance: rollback",t);
		} finally {
			ctx.getDBContext ().cleanUp ();
		}
		FuzaoThread.unregisterThread();
  }

      //forward the page, if its set
    if(null == ctx || null == ctx.getGUIContext() || !ctx.getGUIContext().isJSPForwardSet() ) {

      out.write("\n");
      out.write("\n");
      out.write("\n</html>\n");

    } else {

        // Builds the query string with "?" before the first entry and "&" before the rest. For
        // example, {a=1, b=2} gives "?a=1&b=2", in the HashMap's iteration order.
        StringBuffer params = new StringBuffer("");

        HashMap hmTemp = ctx.getGUIContext().getJSPForwardParams();
        if(null != hmTemp && hmTemp.size() > 0) {
          Set hmSet = hmTemp.entrySet();
          Map.Entry item = null;
          String mapKey = "";
          String mapValue = "";
          int iCount = 0;
          for (Iterator i = hmSet.iterator(); i.hasNext();) {
            item = (Map.Entry) i.next();
            mapKey = (String)item.getKey();
            mapValue = (String)item.getValue();

            if(iCount == 0) {
              params.append("?" + mapKey + "=" + mapValue + "");
            } else {
              params.append("&" + mapKey + "=" + mapValue + "");
            }

            iCount++;
          }
        }

        // The buffered output is cleared so the forward starts on an uncommitted response.
        out.clear();
        pageContext.forward (ctx.getGUIContext().getJSPForwardURL() + params.toString());
        return;

 }
    } catch (Exception ex) {
      // Exceptions are passed to handlePageException, Errors are rethrown, and other Throwables
      // are wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error error){
      throw error;
    } catch (Throwable t){
      throw new ServletException(t);
    } finally {
      // The writer is flushed and the page context released on every path.
      if (out instanceof JspWriterImpl)
        ((JspWriterImpl)out).flush();
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }


}
