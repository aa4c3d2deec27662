/*
 * Renders a short HTML message for an aborted data entry session, chosen by the error request
 * parameter. The request gets or creates the session-scoped AustinContext, which it needs to build
 * the link back to the catalog console. It then writes the message from doBody. The outer handlers
 * manage failures and release the page context.
 */
package cyvaro;

import austin.context.AustinContext;
import austin.locale.ResourceList;
import austin.logger.Logger;
import austin.menu.Tools;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Logger for the jsp.renderer category.
 */
public class data_entry_error extends org.apache.jasper.runtime.HttpJspBase {Logger logger = Logger.getLogger("jsp.renderer");
  static int subMenu = ResourceList.PAGE_OBJ_DATA_ENTRY_ERROR;

 /**
  * Writes text only for the error values "outOfMemory" and "widgetNotFound". Any other value, or a
  * missing parameter, writes nothing. Each message ends with a link to the catalog console page.
  */
 private void doBody(java.io.Writer  out, HttpServletRequest request, AustinContext ctx) throws Exception {
    String error = request.getParameter("error");

    // The constant comes first in the equals call, so a missing error parameter gives false
    // instead of throwing.
    if ("outOfMemory".equals(error)) {
      out.write("The latest data entry operation has caused an out of memory error. The system has aborted this data entry session.<p>");
      out.write("Click <a href='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTG_CONSOLE) + "'> here </a> to return to catalog console page.");
    }

    else if ("widgetNotFound".equals(error)) {
      out.write("This data entry session has previously been aborted by the system.");
      out.write("Click <a href='" + Tools.getURL(ctx, ResourceList.PAGE_OBJ_CTG_CONSOLE) + "'> here </a> to return to the catalog console page.");
    }
 }  private boolean _jspx_inited = false;

  /**
   * Sets the init flag once under synchronization; it does no other setup.
   */
  public final synchronized void _jspx_init() throws org.apache.jasper.JasperException {
    if (!_jspx_inited) {
      _jspx_inited = true;
    }
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException, ServletException {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    javax.servlet.jsp.PageContext _jspx_page_context = null;

    try {
      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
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
      // Headers tell browsers and proxies not to cache the page. The Expires date of 0 marks the
      // page as already expired.
      response.setHeader("Pragma", "No-Cache");
      response.setDateHeader("Expires", 0 );
      response.setHeader("Cache-Control", "no-Cache");
      out.write("\n\n");
      out.write("\n\n\n\n");
      out.write("\n\n");
 austin.context.AustinContext ctx = null;
                                              // Locking on the session means concurrent requests
                                              // from one session create at most one AustinContext
                                              // and share it.
                                              synchronized (session) {
                                                ctx = (austin.context.AustinContext) _jspx_page_context.getAttribute("ctx", PageContext.SESSION_SCOPE);
                                                if (ctx == null){
          try {
            ctx = (austin.context.AustinContext) java.beans.Beans.instantiate(this.getClass().getClassLoader(), "austin.context.AustinContext");
          } catch (Exception exc) {
            throw new ServletException(" Cannot create bean of class " + "austin.context.AustinContext", exc);
          }
          _jspx_page_context.setAttribute("ctx", ctx, PageContext.SESSION_SCOPE);
        }
                                              } 
      out.write("\n");
                               // doBody takes a plain Writer, so the JspWriter is passed through
                               // this variable.
                               java.io.Writer writer = out;
// Either value of mode leads to the same doBody call with the same arguments.
if ("mainWindow".equals(request.getParameter("mode"))){
 doBody ( writer, request, ctx);
 } else { 
 doBody ( writer, request, ctx);
 }

      out.write("\n\n\n");
      out.write("\n");
    } catch (java.lang.Exception ex) {
      // Exceptions clear the buffered output before the page's error handling runs. Errors are
      // rethrown, and any other Throwable is wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (java.lang.Error ex) {
      throw ex;
    } catch (java.lang.Throwable ex) {
      throw new ServletException(ex);
    } finally {
      // Flushes the output and releases the page context only when the factory was obtained.
      if (_jspxFactory != null) { if (out instanceof org.apache.jasper.runtime.JspWriterImpl) ((org.apache.jasper.runtime.JspWriterImpl) out).flush(); _jspxFactory.releasePageContext(pageContext); }
    }
  }

}
